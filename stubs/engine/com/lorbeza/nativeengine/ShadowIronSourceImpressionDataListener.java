package com.lorbeza.nativeengine;

import com.lorbeza.framework.ironsource.*;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Native-engine stand-in: IronSourceImpressionDataListener's natives, recorded in the Engine journal. */
@Implements(com.lorbeza.framework.ironsource.IronSourceImpressionDataListener.class)
public class ShadowIronSourceImpressionDataListener {
    @Implementation
    protected void onImpressionSuccessCallback(IronSourceImpressionData impressionData) {
        Engine.record("IronSourceImpressionDataListener", "onImpressionSuccessCallback", new Object[] { impressionData });
    }
}
