package com.lorbeza.nativeengine;

import com.lorbeza.framework.tapjoy.*;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Native-engine stand-in: TapjoyManager's natives, recorded in the Engine journal. */
@Implements(com.lorbeza.framework.tapjoy.TapjoyManager.class)
public class ShadowTapjoyManager {
    @Implementation
    protected static void onConnection(boolean success) {
        Engine.record("TapjoyManager", "onConnection", new Object[] { success });
    }

    @Implementation
    protected static void onPlacementCached(String placementName, boolean success) {
        Engine.record("TapjoyManager", "onPlacementCached", new Object[] { placementName, success });
    }

    @Implementation
    protected static void onPlacementClosed(boolean success) {
        Engine.record("TapjoyManager", "onPlacementClosed", new Object[] { success });
    }

    @Implementation
    protected static void onPlacementError() {
        Engine.record("TapjoyManager", "onPlacementError", new Object[] {});
    }

    @Implementation
    protected static void onPlacementWillShow() {
        Engine.record("TapjoyManager", "onPlacementWillShow", new Object[] {});
    }

    @Implementation
    protected static void onRewardRequest(String placementName, String itemId, int quantity) {
        Engine.record("TapjoyManager", "onRewardRequest", new Object[] { placementName, itemId, quantity });
    }

    @Implementation
    protected static void onInAppPromotionClicked(String placementName, String productId) {
        Engine.record("TapjoyManager", "onInAppPromotionClicked", new Object[] { placementName, productId });
    }
}
