package com.lorbeza.nativeengine;

import com.lorbeza.framework.ironsource.*;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Native-engine stand-in: IronSourceBannerListener's natives, recorded in the Engine journal. */
@Implements(com.lorbeza.framework.ironsource.IronSourceBannerListener.class)
public class ShadowIronSourceBannerListener {
    @Implementation
    protected void onBannerStatusCallback(int status, String adNetworkName) {
        Engine.record("IronSourceBannerListener", "onBannerStatusCallback", new Object[] { status, adNetworkName });
    }

    @Implementation
    protected void onBannerErrorCallback(int status, String errorDescription, int errorCode) {
        Engine.record("IronSourceBannerListener", "onBannerErrorCallback", new Object[] { status, errorDescription, errorCode });
    }
}
