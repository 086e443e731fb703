package com.lorbeza.nativeengine;

import com.lorbeza.framework.appcenter.*;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Native-engine stand-in: AppCenterManager's natives, recorded in the Engine journal. */
@Implements(com.lorbeza.framework.appcenter.AppCenterManager.class)
public class ShadowAppCenterManager {
    @Implementation
    protected void setupNativeCrashHandler(String minidumpDirectory) {
        Engine.record("AppCenterManager", "setupNativeCrashHandler", new Object[] { minidumpDirectory });
    }
}
