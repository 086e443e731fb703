package com.lorbeza.nativeengine;

import com.lorbeza.framework.ironsource.*;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Native-engine stand-in: IronSourceAdQualityListener's natives, recorded in the Engine journal. */
@Implements(com.lorbeza.framework.ironsource.IronSourceAdQualityListener.class)
public class ShadowIronSourceAdQualityListener {
    @Implementation
    protected void onAdQualityStatusCallback(int status) {
        Engine.record("IronSourceAdQualityListener", "onAdQualityStatusCallback", new Object[] { status });
    }

    @Implementation
    protected void onAdQualityErrorCallback(int status, String errorDescription, int errorCode) {
        Engine.record("IronSourceAdQualityListener", "onAdQualityErrorCallback", new Object[] { status, errorDescription, errorCode });
    }
}
