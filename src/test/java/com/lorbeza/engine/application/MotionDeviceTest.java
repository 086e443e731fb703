/*
 * Checks MotionDevice against a rotation-vector sensor in Robolectric. The sensor listener is
 * registered only while the device is started and enabled, and each reading reaches the engine as
 * a 3x3 rotation matrix that reset, initial rotation and orientation mode change. Without the
 * sensor, nothing registers or is reported.
 */
package com.lorbeza.engine.application;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.*;
import com.lorbeza.nativeengine.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.*;

@RunWith(GameTestRunner.class)
public class MotionDeviceTest {
    ShadowSensorManager sensors;
    /**
     * Only the first test adds this sensor to the manager; the second runs without it.
     */
    Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);

    @Before
    public void setUp() throws Exception {
        Engine.reset();
        sensors = shadowOf(Robolectric.buildActivity(GameActivity.class).setup().get().getSystemService(SensorManager.class));
    }

    /** The device turned a quarter about z; returns the matrix the engine got. */
    float[] turn() {
        // The unit quaternion (0, 0, sin 45°, cos 45°) is a 90° turn about z.
        float s = (float) Math.sqrt(0.5);
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[] {0, 0, s, s}).build());
        // The engine's last notifyOrientationEvent carries the matrix as its first argument.
        return (float[]) Engine.last("notifyOrientationEvent").arg(0);
    }

    @Test
    public void orientationReachesTheEngine() {
        sensors.addSensor(sensor);
        MotionDevice device = new MotionDevice();
        device.setOrientationEnabled(true);
        // Enabling alone registers no listener; registration waits for onStart.
        assertTrue(device.hasOrientation() && sensors.getListeners().isEmpty());
        device.onStart();
        assertEquals(true, Engine.last("notifyOrientationStateEvent").arg(0));
        // A 90° turn about z gives the rows (cos, -sin, 0), (sin, cos, 0), (0, 0, 1) with cos = 0
        // and sin = 1.
        assertArrayEquals(new float[] {0, -1, 0, 1, 0, 0, 0, 0, 1}, turn(), 1e-6f);
        device.resetOrientation();
        // After the reset the current pose is the reference, so the same reading shows no
        // rotation.
        assertArrayEquals(Matrix.getIdentity(), turn(), 1e-6f);
        float[] initial = {1, 0, 0, 0, 0, 1, 0, -1, 0};
        device.setInitialRotation(initial);
        device.setOrientationMode(1);
        assertArrayEquals(new float[] {0, 0, 1, -1, 0, 0, 0, -1, 0}, turn(), 1e-6f);

        device.onStop();
        assertTrue(sensors.getListeners().isEmpty());
        device.onStart();
        assertFalse(sensors.getListeners().isEmpty());
        device.setOrientationEnabled(false);
        // Disabling while started unregisters at once.
        assertTrue(sensors.getListeners().isEmpty());
    }

    @Test
    public void withoutTheSensorNothingHappens() {
        MotionDevice device = new MotionDevice();
        device.setOrientationEnabled(true);
        device.onStart();
        device.setOrientationMode(1);
        device.setInitialRotation(Matrix.getIdentity());
        device.resetOrientation();
        device.onStop();
        assertFalse(device.hasOrientation());
        // Without the sensor hasOrientation stays false, and none of these calls sends the engine
        // a state event.
        assertNull(Engine.last("notifyOrientationStateEvent"));
    }
}
