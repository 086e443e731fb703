// Stand-in for the Adjust SDK 4.x com.adjust.sdk.AdjustReferrerReceiver (the SDK is not served by
// any registry). The project builds it by reflection (public no-argument constructor) and invokes
// the onReceive it declares itself.
// State: an INSTALL_REFERRER broadcast with a "referrer" extra stores that referrer (static, as a
// new instance handles each broadcast); getReceivedReferrer() reads it, Adjust.resetStandIn()
// clears it. Other broadcasts are ignored.
package com.adjust.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AdjustReferrerReceiver extends BroadcastReceiver
{
    static final String ACTION_INSTALL_REFERRER = "com.android.vending.INSTALL_REFERRER";

    private static String receivedReferrer;

    public AdjustReferrerReceiver() {}

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (intent == null || !ACTION_INSTALL_REFERRER.equals(intent.getAction()))
            return;
        String referrer = intent.getStringExtra("referrer");
        if (referrer != null)
            receivedReferrer = referrer;
    }

    /** Referrer of the last install-referrer broadcast received, or null. */
    public static String getReceivedReferrer()
    {
        return receivedReferrer;
    }

    static void clear()
    {
        receivedReferrer = null;
    }
}
