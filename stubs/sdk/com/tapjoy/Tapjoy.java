// Stand-in for the Tapjoy SDK's Tapjoy entry point (the SDK is not served by any registry):
// only the static calls the project makes, written from its callers.
//
// State: connect() posts its result to the main Looper; it succeeds (isConnected() turns true,
// onConnectSuccess) when given a context and a non-empty SDK key, else onConnectFailure(1, ...).
// setUserID, actionComplete and trackPurchase act only while connected; setUserID answers through
// its listener on the main Looper (failure 2 when not connected or the id is empty).
// Test accessors: getConnectKey, getConnectFlags, getUserID, getCompletedActions,
// getTrackedPurchases, getStartedActivity; resetStandIn() clears everything (static state).
package com.tapjoy;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public final class Tapjoy
{
    static final int ERROR_NO_SDK_KEY = 1;
    static final int ERROR_NOT_CONNECTED = 2;

    /** One purchase given to trackPurchase. */
    public static final class TrackedPurchase
    {
        public final String skuDetails;
        public final String purchaseData;
        public final String dataSignature;

        TrackedPurchase(String skuDetails, String purchaseData, String dataSignature)
        {
            this.skuDetails = skuDetails;
            this.purchaseData = purchaseData;
            this.dataSignature = dataSignature;
        }
    }

    private static final TJPrivacyPolicy privacyPolicy = new TJPrivacyPolicy();
    private static boolean connected;
    private static String connectKey;
    private static Map<String, Object> connectFlags = Collections.emptyMap();
    private static String userId;
    private static Activity startedActivity;
    private static final List<String> completedActions = new ArrayList<>();
    private static final List<TrackedPurchase> trackedPurchases = new ArrayList<>();

    private Tapjoy() {}

    public static void connect(Context context, String sdkKey, Hashtable<String, ?> flags, final TJConnectListener listener)
    {
        connectKey = sdkKey;
        connectFlags = flags == null ? Collections.<String, Object>emptyMap()
                                     : Collections.unmodifiableMap(new HashMap<String, Object>(flags));
        final boolean ok = context != null && sdkKey != null && !sdkKey.isEmpty();
        post(new Runnable()
        {
            @Override
            public void run()
            {
                connected = ok;
                if (listener == null)
                    return;
                if (ok)
                    listener.onConnectSuccess();
                else
                    listener.onConnectFailure(ERROR_NO_SDK_KEY, "Tapjoy connect failed: no SDK key given");
            }
        });
    }

    public static boolean isConnected()
    {
        return connected;
    }

    public static TJPrivacyPolicy getPrivacyPolicy()
    {
        return privacyPolicy;
    }

    public static void setDebugEnabled(boolean enable)
    {
    }

    public static void setUserID(final String id, final TJSetUserIDListener listener)
    {
        final boolean ok = connected && id != null && !id.isEmpty();
        if (ok)
            userId = id;
        post(new Runnable()
        {
            @Override
            public void run()
            {
                if (listener == null)
                    return;
                if (ok)
                    listener.onSetUserIDSuccess();
                else
                    listener.onSetUserIDFailure(ERROR_NOT_CONNECTED,
                            connected ? "Tapjoy user id is empty" : "Tapjoy is not connected");
            }
        });
    }

    public static void actionComplete(String actionId)
    {
        if (connected && actionId != null)
            completedActions.add(actionId);
    }

    public static void trackPurchase(String skuDetails, String purchaseData, String dataSignature, String campaignId)
    {
        if (connected)
            trackedPurchases.add(new TrackedPurchase(skuDetails, purchaseData, dataSignature));
    }

    public static void onActivityStart(Activity activity)
    {
        startedActivity = activity;
    }

    public static void onActivityStop(Activity activity)
    {
        if (startedActivity == activity)
            startedActivity = null;
    }

    /* ---- stand-in accessors for tests ---- */

    /** SDK key given to the last connect call, or null. */
    public static String getConnectKey()
    {
        return connectKey;
    }

    /** Flags given to the last connect call. */
    public static Map<String, Object> getConnectFlags()
    {
        return connectFlags;
    }

    /** User id accepted by the last successful setUserID, or null. */
    public static String getUserID()
    {
        return userId;
    }

    public static List<String> getCompletedActions()
    {
        return Collections.unmodifiableList(new ArrayList<>(completedActions));
    }

    public static List<TrackedPurchase> getTrackedPurchases()
    {
        return Collections.unmodifiableList(new ArrayList<>(trackedPurchases));
    }

    /** Activity given to onActivityStart and not yet stopped, or null. */
    public static Activity getStartedActivity()
    {
        return startedActivity;
    }

    /** Back to the state of a fresh process: not connected, nothing set, no placement content. */
    public static void resetStandIn()
    {
        connected = false;
        connectKey = null;
        connectFlags = Collections.emptyMap();
        userId = null;
        startedActivity = null;
        completedActions.clear();
        trackedPurchases.clear();
        privacyPolicy.clear();
        TJPlacement.clear();
        InstallReferrerReceiver.clear();
    }

    static void post(Runnable r)
    {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
