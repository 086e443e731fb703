/*
 * Checks that a verified Store purchase reaches Tapjoy's purchase tracking only through a
 * TapjoyManager that connected with init(true). setUp builds a Store backed by PaidBilling with
 * the gems product loaded; buy() launches a purchase and completes it with a signed, purchased
 * result, all synchronously. The second test covers three cases that must not track: a manager
 * that never connected, a destroyed activity, and a manager set up with init(false).
 */
package com.lorbeza.framework.tapjoy;

import static com.android.billingclient.api.BillingClient.BillingResponseCode.OK;
import static org.junit.Assert.*;

import com.android.billingclient.api.Purchase;
import com.lorbeza.engine.application.GameActivity;
import com.lorbeza.framework.store.PaidBilling;
import com.lorbeza.framework.store.Store;
import com.lorbeza.framework.store.util.IPurchaseListener.PurchaseArgs;
import com.lorbeza.nativeengine.Engine;
import com.lorbeza.nativeengine.GameTestRunner;
import com.tapjoy.Tapjoy;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(GameTestRunner.class)
public class TapjoyPurchaseTrackingTest {
    private ActivityController<GameActivity> activity;
    private Store store;
    private PaidBilling billing;

    @Before
    public void setUp() throws Exception {
        Engine.reset();
        Tapjoy.resetStandIn();
        PaidBilling.newProcess();
        activity = Robolectric.buildActivity(GameActivity.class).setup();
        store = new Store();
        billing = new PaidBilling().into(store);
        store.refreshProductData(new String[] {"gems"}, 1);
        // Loads gems so that buyProduct accepts it.
        billing.answer(0, OK);
    }

    @After
    public void tearDown() {
        store.destroy();
    }

    private Purchase buy(String token) throws Exception {
        store.buyProduct("gems", billing.publicKey());
        Purchase paid = billing.purchase("gems", token, 0);
        billing.pay(OK, paid);
        return paid;
    }

    @Test
    public void aVerifiedPurchaseIsTrackedOnceConnected() throws Exception {
        new TapjoyManager().init(true);
        // await idles the main looper and polls for up to 1000 ms, because the connection can
        // finish off the test thread.
        assertEquals(true, Engine.await("onConnection", 1000).arg(0));
        Purchase paid = buy("tok-1");
        // Tracking gets the same JSON and signature that the store verified.
        Tapjoy.TrackedPurchase tracked = Tapjoy.getTrackedPurchases().get(0);
        assertTrue(tracked.skuDetails.contains("\"productId\":\"gems\""));
        assertEquals(paid.getOriginalJson(), tracked.purchaseData);
        assertEquals(paid.getSignature(), tracked.dataSignature);
    }

    @Test
    public void notTrackedWhileNotConnectedNorAfterDestroyNorWithoutPaymentProvider() throws Exception {
        new TapjoyManager().init(true);
        ShadowLooper.idleMainLooper();
        assertTrue(Tapjoy.isConnected());
        // Tapjoy is connected, but this manager never was.
        new TapjoyManager().onPurchaseSuccess(new PurchaseArgs("{}", "{}", "sig"));
        assertTrue(Tapjoy.getTrackedPurchases().isEmpty());
        // After the activity is destroyed, a verified purchase is no longer tracked.
        activity.pause().stop().destroy();
        buy("tok-2");
        assertTrue(Tapjoy.getTrackedPurchases().isEmpty());

        // Starts over with clean Tapjoy state and a new activity, for the init(false) case.
        Tapjoy.resetStandIn();
        Robolectric.buildActivity(GameActivity.class).setup();
        new TapjoyManager().init(false);
        ShadowLooper.idleMainLooper();
        // init(false) connects with the advertising-ID check option, yet the purchase below is
        // still not tracked.
        assertEquals("true", Tapjoy.getConnectFlags().get("TJC_OPTION_DISABLE_ADVERTISING_ID_CHECK"));
        buy("tok-3");
        assertTrue(Tapjoy.getTrackedPurchases().isEmpty());
    }
}
