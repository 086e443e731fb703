package com.lorbeza.engine.application;

/**
 * Receives the device orientation from an OrientationSensor.
 */
public interface IMotionListener
{
	void onOrientationChanged(float[] matrix3x3);
	void onOrientationStateChanged(boolean available);
}
