/*
 * Checks Security.verifyPurchase with a key and a signature that a PaidBilling made over one fixed
 * JSON string. The last test sets FLAG_DEBUGGABLE on the activity's ApplicationInfo, and that flag
 * decides whether an empty or null signature is accepted.
 */
package com.lorbeza.framework.store.util;

import static org.junit.Assert.*;

import android.content.pm.ApplicationInfo;
import com.lorbeza.engine.application.GameActivity;
import com.lorbeza.framework.store.PaidBilling;
import com.lorbeza.nativeengine.Engine;
import com.lorbeza.nativeengine.GameTestRunner;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(GameTestRunner.class)
public class SecurityTest {
    private static final String DATA = "{\"productId\":\"gems\",\"purchaseToken\":\"tok\"}";
    private GameActivity activity;
    private String key;
    private String signature;

    @Before
    public void setUp() throws Exception {
        Engine.reset();
        // The activity's ApplicationInfo is what the debug test changes to alter verifyPurchase's
        // result.
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        PaidBilling signer = new PaidBilling();
        key = signer.publicKey();
        signature = signer.sign(DATA);
    }

    @Test
    public void dataSignedWithTheMatchingKeyPasses() {
        assertTrue(Security.verifyPurchase(key, DATA, signature));
    }

    @Test
    public void wrongSignatureNullDataBadBase64AndEmptySignatureInReleaseFail() {
        // Changing one word of the signed data breaks the signature.
        assertFalse(Security.verifyPurchase(key, DATA.replace("gems", "gold"), signature));
        assertFalse(Security.verifyPurchase(key, null, signature));
        assertFalse(Security.verifyPurchase(key, DATA, "@@not base64@@"));
        // An empty signature fails while the app is not debuggable.
        assertFalse(Security.verifyPurchase(key, DATA, ""));
        // A key string that is not a usable RSA key throws instead of returning false.
        assertThrows(IllegalArgumentException.class, () -> Security.verifyPurchase("AAAA", DATA, signature));
    }

    @Test
    public void emptySignaturePassesOnlyInADebugBuild() {
        activity.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        // When debuggable, an empty or null signature is accepted without checking.
        assertTrue(Security.verifyPurchase(key, DATA, ""));
        assertTrue(Security.verifyPurchase(key, DATA, null));
        // Null data still fails even in a debug build.
        assertFalse(Security.verifyPurchase(key, null, ""));
        // A real signature is still checked against the data in a debug build.
        assertFalse(Security.verifyPurchase(key, DATA.replace("gems", "gold"), signature));
    }
}
