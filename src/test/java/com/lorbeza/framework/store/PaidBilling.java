/*
 * Replaces a Store's private billing client by reflection and plays the Play Billing side of a
 * connected session whose user pays. Each instance makes its own RSA key pair: publicKey() goes to
 * the code under test, and purchase() and sign() build purchase JSON that Security.verifyPurchase
 * accepts with that key. Product queries are only queued in queries and queryAnswers until the
 * test calls answer(i, code), so a test picks the order of answers. Purchases reach the store only
 * when pay() calls the listener taken by into(); purchase queries and consumes answer OK at once.
 */
package com.lorbeza.framework.store;

import android.app.Activity;
import android.util.Base64;
import com.android.billingclient.api.*;
import java.lang.reflect.Field;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Test-side only: a connected Play Billing whose user pays, put in place of a Store's client. It
 * signs purchases with its own key pair; product queries wait for answer().
 */
public class PaidBilling extends BillingClient {
    /**
     * One pair per instance, so a key from one PaidBilling verifies only that instance's
     * signatures.
     */
    private final KeyPair keys;
    /**
     * Kept parallel with queryAnswers: index i in both belongs to the i-th querySkuDetailsAsync
     * call, and answer(i) relies on that.
     */
    public final List<List<String>> queries = new ArrayList<>();
    public final List<SkuDetailsResponseListener> queryAnswers = new ArrayList<>();
    /**
     * Purchase tokens in the order consumeAsync received them.
     */
    public final List<String> consumed = new ArrayList<>();
    /**
     * Handed unchanged to every queryPurchasesAsync listener, so tests add purchases here before
     * asking the store for owned products.
     */
    public final List<Purchase> owned = new ArrayList<>();
    /**
     * Counts launchBillingFlow calls; a buy the store rejects before launching leaves it
     * unchanged.
     */
    public int launched;
    /**
     * Null until into() runs, so pay() before into() throws NullPointerException.
     */
    private PurchasesUpdatedListener updates;

    /** A new game process for the store: no Store, no purchase listener. */
    public static void newProcess() throws ReflectiveOperationException {
        // Statics outlive a test within one Robolectric sandbox; while s_instance is set,
        // StoreTest shows that new Store() throws, so this must run before each test creates its
        // Store.
        StoreBase.s_instance = null;
        ((List<?>) field(Store.class, "s_purchaseListeners").get(null)).clear();
    }

    public PaidBilling() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        keys = generator.generateKeyPair();
    }

    /**
     * Call after the Store is constructed: it overwrites the client the constructor set and reads
     * the store's own purchases listener, so pay() calls straight into the store on the test's
     * thread.
     */
    public PaidBilling into(Store store) throws Exception {
        field(Store.class, "m_billingClient").set(store, this);
        updates = (PurchasesUpdatedListener) field(Store.class, "m_purchasesUpdatedListener").get(store);
        return this;
    }

    public String publicKey() {
        // NO_WRAP keeps the key on one line, since it is passed around as a plain string argument.
        return Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);
    }

    public String sign(String data) throws Exception {
        // The signature covers the exact bytes of data, so any change to the JSON (StoreTest signs
        // json + " ") makes verification fail.
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(data.getBytes());
        return Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
    }

    /** purchaseState 0 is purchased, 4 pending. */
    public Purchase purchase(String sku, String token, int state) throws Exception {
        // sku and token are pasted in unescaped, so they must not contain quotes. Example:
        // ("gems", "tok-1", 0) gives
        // {"productId":"gems","purchaseToken":"tok-1","purchaseState":0}, signed as that exact
        // string.
        String json = "{\"productId\":\"" + sku + "\",\"purchaseToken\":\"" + token + "\",\"purchaseState\":" + state + "}";
        return new Purchase(json, sign(json));
    }

    public void pay(int code, Purchase... purchases) {
        // Synchronous: the store has handled the result when this returns. With no purchases the
        // list is empty, as in pay(USER_CANCELED).
        updates.onPurchasesUpdated(result(code), Arrays.asList(purchases));
    }

    /** Answers product query i, with each SKU's details when code is OK. */
    public void answer(int i, int code) throws Exception {
        // Details come from the SKUs recorded for query i; an i never queried throws
        // IndexOutOfBoundsException. On any code but OK, the listener gets null instead of the
        // list.
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : queries.get(i))
            details.add(new SkuDetails("{\"productId\":\"" + sku + "\",\"type\":\"inapp\",\"price\":\"0,99 €\"}"));
        // Each detail has the same price, which StoreTest reads back for p21.
        queryAnswers.get(i).onSkuDetailsResponse(result(code), code == BillingResponseCode.OK ? details : null);
    }

    static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    static Field field(Class<?> cls, String name) throws NoSuchFieldException {
        // getDeclaredField looks only at the given class, not its superclasses, which is why
        // newProcess sets StoreBase.s_instance directly.
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /**
     * Reports a live connection; startConnection below never calls its listener, so these two are
     * the only readiness signals.
     */
    @Override public boolean isReady() { return true; }
    @Override public int getConnectionState() { return ConnectionState.CONNECTED; }
    /**
     * Records and holds the query; its listener is called only by answer().
     */
    @Override public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        queries.add(params.getSkusList());
        queryAnswers.add(listener);
    }
    /**
     * Always OK with no purchase; the outcome of a buy comes later from pay().
     */
    @Override public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        launched++;
        return result(BillingResponseCode.OK);
    }
    @Override public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        // Answers at once, passing the owned list itself.
        listener.onQueryPurchasesResponse(result(BillingResponseCode.OK), owned);
    }
    @Override public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        // Records the token, then reports OK for that same token.
        consumed.add(params.getPurchaseToken());
        listener.onConsumeResponse(result(BillingResponseCode.OK), params.getPurchaseToken());
    }
    @Override public void endConnection() {}
    @Override public void startConnection(BillingClientStateListener l) {}
    /**
     * The members from here on are not used by these tests: they return null or do nothing.
     */
    @Override public BillingResult isFeatureSupported(String f) { return null; }
    @Override public BillingResult showAlternativeBillingOnlyInformationDialog(Activity a, AlternativeBillingOnlyInformationDialogListener l) { return null; }
    @Override public BillingResult showExternalOfferInformationDialog(Activity a, ExternalOfferInformationDialogListener l) { return null; }
    @Override public BillingResult showInAppMessages(Activity a, InAppMessageParams p, InAppMessageResponseListener l) { return null; }
    @Override public void acknowledgePurchase(AcknowledgePurchaseParams p, AcknowledgePurchaseResponseListener l) {}
    @Override public void createAlternativeBillingOnlyReportingDetailsAsync(AlternativeBillingOnlyReportingDetailsListener l) {}
    @Override public void createExternalOfferReportingDetailsAsync(ExternalOfferReportingDetailsListener l) {}
    @Override public void getBillingConfigAsync(GetBillingConfigParams p, BillingConfigResponseListener l) {}
    @Override public void isAlternativeBillingOnlyAvailableAsync(AlternativeBillingOnlyAvailabilityListener l) {}
    @Override public void isExternalOfferAvailableAsync(ExternalOfferAvailabilityListener l) {}
    @Override public void queryProductDetailsAsync(QueryProductDetailsParams p, ProductDetailsResponseListener l) {}
    @Override public void queryPurchaseHistoryAsync(QueryPurchaseHistoryParams p, PurchaseHistoryResponseListener l) {}
    @Override public void queryPurchaseHistoryAsync(String t, PurchaseHistoryResponseListener l) {}
    @Override public void queryPurchasesAsync(String t, PurchasesResponseListener l) {}
}
