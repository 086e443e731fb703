package com.lorbeza.nativeengine;

import com.lorbeza.framework.ironsource.*;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Native-engine stand-in: IronSourceInterstitialListener's natives, recorded in the Engine journal. */
@Implements(com.lorbeza.framework.ironsource.IronSourceInterstitialListener.class)
public class ShadowIronSourceInterstitialListener {
    @Implementation
    protected void onInterstitialStatusCallback(int status, String adNetwork) {
        Engine.record("IronSourceInterstitialListener", "onInterstitialStatusCallback", new Object[] { status, adNetwork });
    }

    @Implementation
    protected void onInterstitialErrorCallback(int status, String errorDescription, int errorCode, String adNetwork) {
        Engine.record("IronSourceInterstitialListener", "onInterstitialErrorCallback", new Object[] { status, errorDescription, errorCode, adNetwork });
    }
}
