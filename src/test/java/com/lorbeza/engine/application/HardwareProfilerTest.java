/*
 * Checks HardwareProfiler's device report against values planted in Robolectric's shadows: device
 * id, RAM, storage, time zone offset, build fields, ABIs, UUIDs and the advertising id without
 * Play services. It also checks the network and connection types read from the active network's
 * transport.
 */
package com.lorbeza.engine.application;

import static android.net.NetworkCapabilities.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager.MemoryInfo;
import android.net.*;
import android.os.*;
import android.provider.Settings;
import com.lorbeza.nativeengine.*;
import java.util.*;
import java.util.concurrent.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.*;

@RunWith(GameTestRunner.class)
public class HardwareProfilerTest {
    GameActivity activity;

    @Before
    public void setUp() throws Exception {
        Engine.reset();
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
    }

    @Test
    public void profilesTheDevice() throws Exception {
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        MemoryInfo mem = new MemoryInfo();
        // 6 << 30 is 6 GiB, which is 6442450944 bytes.
        mem.totalMem = 6L << 30;
        shadowOf(activity.getSystemService(android.app.ActivityManager.class)).setMemoryInfo(mem);
        // Robolectric's StatFs uses 4096-byte blocks, so 2,000,000 blocks give 8192000000 bytes in
        // total and 500,000 available blocks give 2048000000.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 2_000_000, 10, 500_000);
        TimeZone zone = TimeZone.getDefault();
        // GMT+05:30 is 5.5 hours, or 19800000 ms; the default zone is restored right after the
        // read so later tests keep theirs.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:30"));
        HardwareProfiler p = new HardwareProfiler();
        long offset = p.getTimeZoneOffset();
        TimeZone.setDefault(zone);
        // "robolectric", 35 and 15 are the model, SDK level and release tag that Robolectric
        // reports for this build.
        assertEquals("a1b2c3 6442450944 8192000000 2048000000 19800000 robolectric 35 15 " + Arrays.toString(Build.SUPPORTED_ABIS),
                p.getDeviceId() + " " + p.getTotalRAMBytes() + " " + p.getInternalStorageSizeBytes() + " "
                + p.getInternalAvailableStorageSizeBytes() + " " + offset + " " + p.getModelName() + " " + p.getVersionCode()
                + " " + p.getVersionTag() + " " + Arrays.toString(p.getSupportedABIs()));
        // Total and available storage are not planted, so only their order and a parseable,
        // non-negative CPU frequency are checked.
        assertTrue(p.getTotalStorageSizeBytes() >= p.getAvailableStorageSizeBytes() && Double.parseDouble(p.getCPUFrequency()) >= 0);
        // Two calls must give distinct, well-formed UUIDs; UUID.fromString throws on a malformed
        // one.
        assertNotEquals(UUID.fromString(p.createUUID()), UUID.fromString(p.createUUID()));
        // Without Play services the ads-identifier lookup ends in the traced failure; the id stays unset.
        assertEquals("", CompletableFuture.supplyAsync(p::getAdvertisingId).get(10, TimeUnit.SECONDS));
        assertTrue(ShadowLog.getLogsForTag("LorbezaSDK").stream().anyMatch(l -> l.msg.contains("Google Play is not installed")));
    }

    @Test
    public void connectionTypeFromTheActiveNetwork() {
        ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
        HardwareProfiler p = new HardwareProfiler();
        String seen = "";
        // -1 marks the case with no active network at all.
        for (int transport : new int[] {TRANSPORT_WIFI, TRANSPORT_CELLULAR, TRANSPORT_ETHERNET, -1}) {
            NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
            // Clearing the active network info leaves nothing to read; the capabilities built in
            // this round go unused.
            if (transport < 0) shadowOf(cm).setActiveNetworkInfo(null);
            else shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), shadowOf(caps).addTransportType(transport));
            seen += p.getNetworkType() + p.getConnectionType() + " ";
        }
        // Wi-Fi gives WIFI and 2, cellular gives MOBILE and 1, Ethernet gives NONE and 3, and no
        // network gives NONE and 0.
        assertEquals("WIFI2 MOBILE1 NONE3 NONE0 ", seen);
    }
}
