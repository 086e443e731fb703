// Stand-in for the Adjust SDK 4.x Adjust entry point (the SDK is not served by any registry):
// only the static calls the project makes, written from its callers. Everything is synchronous.
//
// State: onCreate(config) starts the SDK when config.isValid() (a later onCreate is ignored).
// The first onResume of a started SDK opens a session, which gives the device an adid derived
// from the app token and environment. trackEvent records valid events while isEnabled().
// gdprForgetMe disables the SDK for good (adid null, no more events).
// Test accessors: getConfig, getSessionCallbackParameters, getTrackedEvents, isResumed,
// isThirdPartySharingDisabled; resetStandIn() clears everything (static state).
package com.adjust.sdk;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class Adjust
{
    private static AdjustConfig config;
    private static final Map<String, String> sessionCallbackParameters = new LinkedHashMap<>();
    private static final List<AdjustEvent> trackedEvents = new ArrayList<>();
    private static boolean resumed;
    private static String adid;
    private static boolean forgotten;
    private static boolean thirdPartySharingDisabled;

    private Adjust() {}

    public static void onCreate(AdjustConfig adjustConfig)
    {
        if (config == null && adjustConfig != null && adjustConfig.isValid())
            config = adjustConfig;
    }

    public static void addSessionCallbackParameter(String key, String value)
    {
        if (key != null && !key.isEmpty() && value != null)
            sessionCallbackParameters.put(key, value);
    }

    public static void onResume()
    {
        resumed = true;
        if (isEnabled() && adid == null)
        {
            String seed = config.getAppToken() + "/" + config.getEnvironment();
            adid = UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
        }
    }

    public static void onPause()
    {
        resumed = false;
    }

    public static void trackEvent(AdjustEvent event)
    {
        if (isEnabled() && event != null && event.isValid())
            trackedEvents.add(event);
    }

    /** Null until the first session of a started SDK, and after gdprForgetMe. */
    public static String getAdid()
    {
        return adid;
    }

    public static boolean isEnabled()
    {
        return config != null && !forgotten;
    }

    public static void gdprForgetMe(Context context)
    {
        forgotten = true;
        adid = null;
    }

    public static void disableThirdPartySharing(Context context)
    {
        thirdPartySharingDisabled = true;
    }

    /* ---- stand-in accessors for tests ---- */

    /** Config accepted by onCreate, or null. */
    public static AdjustConfig getConfig()
    {
        return config;
    }

    public static Map<String, String> getSessionCallbackParameters()
    {
        return Collections.unmodifiableMap(new LinkedHashMap<>(sessionCallbackParameters));
    }

    public static List<AdjustEvent> getTrackedEvents()
    {
        return Collections.unmodifiableList(new ArrayList<>(trackedEvents));
    }

    public static boolean isResumed()
    {
        return resumed;
    }

    public static boolean isThirdPartySharingDisabled()
    {
        return thirdPartySharingDisabled;
    }

    /** Back to the state of a fresh process. */
    public static void resetStandIn()
    {
        config = null;
        sessionCallbackParameters.clear();
        trackedEvents.clear();
        resumed = false;
        adid = null;
        forgotten = false;
        thirdPartySharingDisabled = false;
        AdjustReferrerReceiver.clear();
    }
}
