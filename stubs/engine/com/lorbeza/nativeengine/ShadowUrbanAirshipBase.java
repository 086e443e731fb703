package com.lorbeza.nativeengine;

import com.lorbeza.framework.notification.remote.*;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Native-engine stand-in: UrbanAirshipBase's natives, recorded in the Engine journal. */
@Implements(com.lorbeza.framework.notification.remote.UrbanAirshipBase.class)
public class ShadowUrbanAirshipBase {
    @Implementation
    protected static void onReady() {
        Engine.record("UrbanAirshipBase", "onReady", new Object[] {});
    }
}
