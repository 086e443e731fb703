package com.lorbeza.nativeengine;

import com.lorbeza.framework.ironsource.*;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Native-engine stand-in: IronSourceRewardedVideoListener's natives, recorded in the Engine journal. */
@Implements(com.lorbeza.framework.ironsource.IronSourceRewardedVideoListener.class)
public class ShadowIronSourceRewardedVideoListener {
    @Implementation
    protected void onRewardedVideoStatusCallback(int status, String adNetwork) {
        Engine.record("IronSourceRewardedVideoListener", "onRewardedVideoStatusCallback", new Object[] { status, adNetwork });
    }

    @Implementation
    protected void onRewardedVideoRewardCallback(String actionName, int amount, String adNetwork) {
        Engine.record("IronSourceRewardedVideoListener", "onRewardedVideoRewardCallback", new Object[] { actionName, amount, adNetwork });
    }

    @Implementation
    protected void onRewardedVideoErrorCallback(String errorDescription, int errorCode, String adNetwork) {
        Engine.record("IronSourceRewardedVideoListener", "onRewardedVideoErrorCallback", new Object[] { errorDescription, errorCode, adNetwork });
    }
}
