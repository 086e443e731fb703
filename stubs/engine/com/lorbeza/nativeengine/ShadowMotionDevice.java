package com.lorbeza.nativeengine;

import com.lorbeza.engine.application.*;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Native-engine stand-in: MotionDevice's natives, recorded in the Engine journal. */
@Implements(com.lorbeza.engine.application.MotionDevice.class)
public class ShadowMotionDevice {
    @Implementation
    protected void notifyOrientationEvent(float[] matrix3x3) {
        Engine.record("MotionDevice", "notifyOrientationEvent", new Object[] { matrix3x3 });
    }

    @Implementation
    protected void notifyOrientationStateEvent(boolean available) {
        Engine.record("MotionDevice", "notifyOrientationStateEvent", new Object[] { available });
    }
}
