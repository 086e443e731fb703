/*
 * Turns rotation-vector events into orientation matrices for an IMotionListener. activate
 * registers with the SensorManager, and each event is then built into a matrix relative to a base
 * orientation, turned by the initial rotation and the screen-mode rotation, and passed to the
 * listener. resetOrientation only sets a flag, which the next event consumes by becoming the new
 * base.
 */
package com.lorbeza.engine.application;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/** ****************************************************************************
 * Orientation from the rotation-vector sensor.
 *******************************************************************************
 */
public class RotationSensor extends OrientationSensor implements SensorEventListener
{
	private final SensorManager m_sensorManager;
	private final Sensor m_sensor;
	private boolean m_active;

	// Orientation told = mode * initial rotation * base^T * device rotation.
	private float[] m_initialRotation = Matrix.getIdentity();
	/**
	 * Starts as the identity, so until a reset the told orientation is the absolute device
	 * rotation.
	 */
	private float[] m_baseOrientation = Matrix.getIdentity();
	private float[] m_modeRotation = Matrix.getIdentity();
	private boolean m_resetRequested;

	public static boolean isAvailable(SensorManager sensorManager)
	{
		return sensorManager != null && sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR) != null;
	}

	public RotationSensor(SensorManager sensorManager)
	{
		m_sensorManager = sensorManager;
		m_sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
	}

	@Override
	public void activate()
	{
		if (m_active)
			return;

		// registerListener returns false when registration fails: the listener is then told the
		// sensor is unavailable, and m_active stays false so a later activate tries again.
		m_active = m_sensorManager.registerListener(this, m_sensor, SensorManager.SENSOR_DELAY_GAME);
		if (m_listener != null)
			m_listener.onOrientationStateChanged(m_active);
	}

	@Override
	public void deactivate()
	{
		if (!m_active)
			return;

		m_sensorManager.unregisterListener(this);
		m_active = false;
	}

	/**
	 * The mode is the screen's rotation in quarter turns, turned about the screen's normal.
	 */
	@Override
	public void setOrientationMode(int mode)
	{
		// The first angle is mode quarter turns: mode 1 gives π/2, mode 2 gives π.
		m_modeRotation = Matrix.getRotationMatrixFromOrientation(new float[] { (float) (mode * Math.PI / 2), 0.0f, 0.0f });
	}

	@Override
	public void setInitialRotation(float[] matrix)
	{
		// Cloned, so later changes to the caller's array do not change the told orientation.
		m_initialRotation = matrix.clone();
	}

	/**
	 * The device rotation of the next event becomes the base orientation.
	 */
	@Override
	public void resetOrientation()
	{
		m_resetRequested = true;
	}

	@Override
	public void onSensorChanged(SensorEvent event)
	{
		float[] rotation = new float[Matrix.LENGTH];
		SensorManager.getRotationMatrixFromVector(rotation, event.values);

		if (m_resetRequested)
		{
			// The fresh array of this event is kept, so no later event overwrites the base.
			m_baseOrientation = rotation;
			m_resetRequested = false;
		}

		// A rotation matrix's transpose is its inverse, so this undoes the base: at the moment of
		// a reset, relative is the identity.
		float[] relative = Matrix.multiply(Matrix.getTranspose(m_baseOrientation), rotation);
		if (m_listener != null)
			m_listener.onOrientationChanged(Matrix.multiply(m_modeRotation, Matrix.multiply(m_initialRotation, relative)));
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{
	}
}
