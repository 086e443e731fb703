/*
 * Bridges the device rotation sensor to native code. It implements IMotionListener, receives
 * orientation matrices and availability changes from a RotationSensor, and passes them to the two
 * native notify methods. The sensor is activated only while the device is both started through
 * onStart and enabled through setOrientationEnabled, and either call can come first. When no
 * rotation sensor exists, m_orientationSensor stays null, hasOrientation returns false and all
 * sensor calls are skipped.
 */
package com.lorbeza.engine.application;

import android.content.Context;
import android.hardware.SensorManager;

/** ****************************************************************************
 * MotionDevice implementation
 *******************************************************************************
 */
public class MotionDevice implements IMotionListener
{
	// Private members
	private boolean m_isRunning = false;
	/**
	 * Defaults to false, so no orientation events arrive until setOrientationEnabled(true) is
	 * called.
	 */
	private boolean m_orientationEnabled;       // Indicates if orientation hardware is enabled.

	private OrientationSensor m_orientationSensor = null;

	public MotionDevice()
	{
		// Requires ActivityManager.getActivity() to return an activity at construction time.
		SensorManager sensorManager = (SensorManager) ActivityManager.getActivity().getSystemService(Context.SENSOR_SERVICE);

        if (RotationSensor.isAvailable(sensorManager))
		{
			m_orientationSensor = new RotationSensor(sensorManager);
			m_orientationSensor.setListener(this);
		}
	}
	
	public void onStart()
	{
		m_isRunning = true;
		
		// Activate orientation events
		if (m_orientationSensor != null && m_orientationEnabled)
			m_orientationSensor.activate();
	}
	
	public void onStop()
	{
		// Deactivates without checking m_orientationEnabled; the flag is kept, so the next onStart
		// reactivates the sensor if it is still true.
		m_isRunning = false;

		// Desactivates orientation events
		if (m_orientationSensor != null)
			m_orientationSensor.deactivate();
	}
	
	// Tells if orientation is available on this device
	public final boolean hasOrientation()
	{
		return m_orientationSensor != null;
	}
	
	/**
	 * Enable/disble orientation changed events
	 */
	public void setOrientationEnabled(boolean state)
	{
		m_orientationEnabled = state;
		
		// While stopped, only the flag changes, and onStart applies it later.
		if (m_isRunning && m_orientationSensor != null)
		{
			if (state)
				m_orientationSensor.activate();
			else
				m_orientationSensor.deactivate();
		}
	}
	
	/**
	 * Set orientation mode
	 */
	public void setOrientationMode(int mode)
	{
		if (m_orientationSensor != null)
			m_orientationSensor.setOrientationMode(mode);
	}

	/**
	 * Set initial rotation
	 */
	public void setInitialRotation(float[] matrix)
	{
		if (m_orientationSensor != null)
			m_orientationSensor.setInitialRotation(matrix);
	}

	/**
	 * Reset base orientation
	 */
	public void resetOrientation()
	{
		if (m_orientationSensor != null)
			m_orientationSensor.resetOrientation();
	}

	@Override
	public void onOrientationChanged(float[] matrix3x3)
	{
		// Called by the sensor through IMotionListener; the matrix is handed unchanged to native
		// code.
		notifyOrientationEvent(matrix3x3);
	}
	
	@Override
	public void onOrientationStateChanged(boolean available)
	{
		notifyOrientationStateEvent(available);
	}

	/**
	 * Notify the native game engine.
	 */
	public native void notifyOrientationEvent(float[] matrix3x3);
	public native void notifyOrientationStateEvent(boolean available);
}
