/*
 * Tests Store against PaidBilling, reading outcomes from the native-call journal in Engine and
 * from a static purchase listener. setUp clears statics first, because they persist between tests
 * in one sandbox, then builds GameActivity, creates the Store and registers a listener that
 * collects PurchaseArgs into told. One test leaves the Store's own billing client in place, so
 * billing is unavailable; the others swap PaidBilling in through paidBillingWith, which also loads
 * the product data that buyProduct needs.
 */
package com.lorbeza.framework.store;

import static com.android.billingclient.api.BillingClient.BillingResponseCode.*;
import static com.lorbeza.framework.store.Const.TransactionOutcome.*;
import static org.junit.Assert.*;

import com.android.billingclient.api.Purchase;
import com.lorbeza.engine.application.GameActivity;
import com.lorbeza.framework.store.util.IPurchaseListener.PurchaseArgs;
import com.lorbeza.nativeengine.Engine;
import com.lorbeza.nativeengine.GameTestRunner;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

@RunWith(GameTestRunner.class)
public class StoreTest {
    private Store store;
    /**
     * Filled only by verified successful purchases; the last test checks that it stays empty
     * otherwise.
     */
    private final List<PurchaseArgs> told = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Statics are cleared before the activity and Store are built; a Store left over from an
        // earlier test would make new Store() throw.
        Engine.reset();
        PaidBilling.newProcess();
        Robolectric.buildActivity(GameActivity.class).setup();
        store = new Store();
        Store.addPurchaseListener(told::add);
    }

    @After
    public void tearDown() {
        // Releases the Store after each test.
        store.destroy();
    }

    /**
     * With these few SKUs the refresh makes a single query, index 0, which is answered OK so
     * buyProduct finds the products.
     */
    private PaidBilling paidBillingWith(String... skus) throws Exception {
        PaidBilling billing = new PaidBilling().into(store);
        store.refreshProductData(skus, 1);
        billing.answer(0, OK);
        return billing;
    }

    /**
     * Checks a non-success outcome: onBuyProduct carries the SKU, the outcome's ordinal and an
     * empty array of purchase data.
     */
    private static void assertOutcome(String sku, Const.TransactionOutcome outcome) {
        Engine.Call buy = Engine.last("onBuyProduct");
        assertEquals(sku, buy.arg(0));
        assertEquals(outcome.ordinal(), buy.arg(1));
        assertEquals(0, ((String[]) buy.arg(2)).length);
    }

    @Test
    public void withoutPlayStoreBillingIsUnavailableAndEverythingFails() throws Exception {
        store.setupStore();
        // Runs the work setupStore posted to the main looper before availability is checked.
        ShadowLooper.idleMainLooper();
        assertFalse(store.isBillingAvailable());
        store.buyProduct("gems", "key");
        assertOutcome("gems", Failed);
        store.refreshProductData(new String[] {"gems"}, 1);
        // Without billing the refresh still ends with one onRefreshProduct call, but no product
        // data is sent.
        assertEquals(1, Engine.calls("onRefreshProduct").size());
        assertNull(Engine.last("onAddProductData"));
        store.getOwnedProducts(2);
        assertEquals(0, ((String[]) Engine.last("onGetOwnedProducts").arg(0)).length);
        // A second Store while one exists is refused.
        assertThrows(RuntimeException.class, Store::new);
    }

    @Test
    public void productsAreAskedInBatchesAndTheRefreshEndsAfterTheLastAnswer() throws Exception {
        PaidBilling billing = new PaidBilling().into(store);
        String[] skus = new String[45];
        for (int i = 0; i < skus.length; ++i)
            skus[i] = "p" + i;
        // The 45 SKUs go out in batches of 20: p0–p19, p20–p39 and p40–p44, so there are three
        // queries.
        store.refreshProductData(skus, 3);
        assertEquals(3, billing.queries.size());
        assertEquals(20, billing.queries.get(0).size());
        assertEquals("p20", billing.queries.get(1).get(0));
        assertEquals(Arrays.asList("p40", "p41", "p42", "p43", "p44"), billing.queries.get(2));
        billing.answer(0, OK);
        // Answered out of order, and this batch fails; it still counts toward finishing, but the
        // refresh waits for batch 1.
        billing.answer(2, SERVICE_UNAVAILABLE);
        assertNull(Engine.last("onRefreshProduct"));
        billing.answer(1, OK);
        List<Engine.Call> batches = Engine.calls("onAddProductData");
        // One onAddProductData per OK batch, in answer order: batch 0, then batch 1, whose second
        // entry is p21.
        assertEquals(2, batches.size());
        ProductInfos p21 = ((ProductInfos[]) batches.get(1).arg(0))[1];
        assertEquals("p21", p21.sku);
        assertEquals("0,99 €", p21.price);
        assertEquals(1, Engine.calls("onRefreshProduct").size());
    }

    @Test
    public void aVerifiedPurchaseReachesTheEngineAndTheListenersAndIsConsumed() throws Exception {
        PaidBilling billing = paidBillingWith("gems");
        // The public key passed here is what the store checks the purchase signature against.
        store.buyProduct("gems", billing.publicKey());
        assertEquals(1, billing.launched);
        Purchase paid = billing.purchase("gems", "tok-1", 0);
        billing.pay(OK, paid);
        Engine.Call buy = Engine.last("onBuyProduct");
        assertEquals(Success.ordinal(), buy.arg(1));
        // On success the purchase data are the original JSON, its signature and the token.
        assertArrayEquals(new String[] {paid.getOriginalJson(), paid.getSignature(), "tok-1"}, (String[]) buy.arg(2));
        assertTrue(told.get(0).skuDetails.contains("\"productId\":\"gems\""));
        assertEquals(paid.getOriginalJson(), told.get(0).purchaseData);
        assertEquals(paid.getSignature(), told.get(0).dataSignature);
        store.finalizeTransaction("tok-1");
        // finalizeTransaction consumes by token, and the consume reaches billing.
        assertEquals(Arrays.asList("tok-1"), billing.consumed);
    }

    @Test
    public void unverifiedCancelledPendingAndOverlappingPurchasesAndOwnedProducts() throws Exception {
        PaidBilling billing = paidBillingWith("gems", "coins");
        String key = billing.publicKey();
        store.buyProduct("gems", key);
        String json = "{\"productId\":\"gems\",\"purchaseToken\":\"t\"}";
        // Signed over json + " ", so the signature does not match the JSON and the buy fails.
        billing.pay(OK, new Purchase(json, billing.sign(json + " ")));
        assertOutcome("gems", Failed);
        store.buyProduct("gems", key);
        // gems is still in progress, so coins fails at once without a launch.
        store.buyProduct("coins", key);
        assertOutcome("coins", Failed);
        // A cancel with no purchases settles the gems buy that was in progress.
        billing.pay(USER_CANCELED);
        assertOutcome("gems", Cancelled);
        store.buyProduct("gems", key);
        billing.pay(ITEM_ALREADY_OWNED);
        assertOutcome("gems", AlreadyOwned);
        store.buyProduct("gems", key);
        // purchaseState 4 is reported as Pending.
        billing.pay(OK, billing.purchase("gems", "t", 4));
        assertOutcome("gems", Pending);
        store.buyProduct("unknown", key);
        assertOutcome("unknown", Failed);
        // Launches: four gems buys; the overlapping coins buy and the unknown SKU never launched.
        assertEquals(4, billing.launched);
        assertTrue(told.isEmpty());
        billing.owned.add(billing.purchase("gems", "t1", 0));
        billing.owned.add(billing.purchase("coins", "t2", 4));
        store.getOwnedProducts(2);
        // Only the purchased gems counts as owned; the pending coins purchase is left out.
        assertArrayEquals(new String[] {"gems"}, (String[]) Engine.last("onGetOwnedProducts").arg(0));
    }
}
