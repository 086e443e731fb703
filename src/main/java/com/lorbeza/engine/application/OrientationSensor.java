package com.lorbeza.engine.application;

/** ****************************************************************************
 * A source of the device orientation, told to an IMotionListener as 3x3
 * matrices.
 *******************************************************************************
 */
public abstract class OrientationSensor
{
	protected IMotionListener m_listener;

	public void setListener(IMotionListener listener)
	{
		m_listener = listener;
	}

	public abstract void activate();
	public abstract void deactivate();
	public abstract void setOrientationMode(int mode);
	public abstract void setInitialRotation(float[] matrix);
	public abstract void resetOrientation();
}
