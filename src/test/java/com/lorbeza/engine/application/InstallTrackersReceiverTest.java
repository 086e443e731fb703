/*
 * Checks that one install-referrer broadcast hands its referrer string, unchanged, to both the
 * Tapjoy and the Adjust receiver.
 */
package com.lorbeza.engine.application;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustReferrerReceiver;
import com.lorbeza.nativeengine.GameTestRunner;
import com.tapjoy.InstallReferrerReceiver;
import com.tapjoy.Tapjoy;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(GameTestRunner.class)
public class InstallTrackersReceiverTest {
    @Test
    public void referrerReachesTapjoyAndAdjust() {
        // Clears what earlier tests recorded, so each getter below can only return this
        // broadcast's referrer.
        Tapjoy.resetStandIn();
        Adjust.resetStandIn();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source=store&utm_campaign=spring"));
        // Broadcasts are delivered on the main looper, so it is idled before the results are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("utm_source=store&utm_campaign=spring", InstallReferrerReceiver.getReceivedReferrer());
        assertEquals("utm_source=store&utm_campaign=spring", AdjustReferrerReceiver.getReceivedReferrer());
    }
}
