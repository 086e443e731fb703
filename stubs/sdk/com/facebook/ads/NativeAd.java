// Stand-in for the Audience Network SDK's NativeAd (the SDK is not served by any registry).
// State: loadAd() posts to the main Looper: onError (not initialized / empty placement id) or
// the content the service serves for the placement (set by setServedContent; by default type
// UNKNOWN and no texts), then onAdLoaded and onMediaDownloaded.
// A loaded ad listens for local broadcasts "com.facebook.ads.native.impression:" + getId()
// (onLoggingImpression, first time only) and "com.facebook.ads.native.click:" + getId()
// (onAdClicked), which is how the project reports them. destroy() stops all reporting
// (rules: AdState).
package com.facebook.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Unlike the SDK, which fetches native ads from the Audience Network servers, a load here makes no
 * network request: the creative type and texts come only from setServedContent for the placement
 * id. Impressions and clicks arrive through the local broadcasts listed above.
 */
public class NativeAd implements Ad
{
    public enum AdCreativeType
    {
        UNKNOWN,
        IMAGE,
        VIDEO,
        CAROUSEL
    }

    public static final class LoadConfigBuilder
    {
        private NativeAdListener listener;

        private LoadConfigBuilder() {}

        public LoadConfigBuilder withAdListener(NativeAdListener listener)
        {
            this.listener = listener;
            return this;
        }

        public LoadConfig build()
        {
            return new LoadConfig(listener);
        }
    }

    public static final class LoadConfig
    {
        private final NativeAdListener listener;

        private LoadConfig(NativeAdListener listener)
        {
            this.listener = listener;
        }
    }

    /** What the service serves for a placement. */
    private static final class Content
    {
        final AdCreativeType type;
        final String[] texts;

        Content(AdCreativeType type, String... texts)
        {
            this.type = type;
            this.texts = texts;
        }
    }

    private static final String IMPRESSION_ACTION = "com.facebook.ads.native.impression:";
    private static final String CLICK_ACTION = "com.facebook.ads.native.click:";
    private static final Content NO_CONTENT = new Content(AdCreativeType.UNKNOWN, new String[6]);
    private static final Map<String, Content> servedContent = new HashMap<>();
    private static int adCount;

    private final Context context;
    private final AdState<NativeAdListener> state;
    private final String id;
    private Content content = NO_CONTENT;
    private boolean impressionLogged;
    private BroadcastReceiver receiver;

    public NativeAd(Context context, String placementId)
    {
        this.context = context;
        this.state = new AdState<>(this, "Native ad", placementId);
        this.id = placementId + "#" + (++adCount);
    }

    public LoadConfigBuilder buildLoadAdConfig()
    {
        return new LoadConfigBuilder();
    }

    public void loadAd(LoadConfig config)
    {
        state.load(config.listener, new Runnable()
        {
            @Override
            public void run()
            {
                boolean loaded = state.loaded;
                Content served = servedContent.get(state.placementId);
                content = loaded && served != null ? served : NO_CONTENT;
                if (loaded)
                    listenForEvents();
                state.reportLoad();
                if (loaded && state.listener != null)
                    state.listener.onMediaDownloaded(NativeAd.this);
            }
        });
    }

    private void listenForEvents()
    {
        if (receiver != null || context == null)
            return;
        receiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context c, Intent intent)
            {
                if (state.destroyed || state.listener == null)
                    return;
                if ((IMPRESSION_ACTION + id).equals(intent.getAction()))
                {
                    if (!impressionLogged)
                    {
                        impressionLogged = true;
                        state.listener.onLoggingImpression(NativeAd.this);
                    }
                }
                else if ((CLICK_ACTION + id).equals(intent.getAction()))
                    state.click();
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(IMPRESSION_ACTION + id);
        filter.addAction(CLICK_ACTION + id);
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
    }

    public String getId()
    {
        return id;
    }

    public AdCreativeType getAdCreativeType()
    {
        return content.type;
    }

    public String getAdHeadline()
    {
        return content.texts[0];
    }

    public String getAdLinkDescription()
    {
        return content.texts[1];
    }

    public String getAdvertiserName()
    {
        return content.texts[2];
    }

    public String getAdSocialContext()
    {
        return content.texts[3];
    }

    public String getAdCallToAction()
    {
        return content.texts[4];
    }

    public String getAdBodyText()
    {
        return content.texts[5];
    }

    public void destroy()
    {
        state.destroy();
        if (receiver != null)
        {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
            receiver = null;
        }
    }

    /* ---- stand-in hook for tests ---- */

    /** The content the service serves to later loads of this placement id (null texts allowed). */
    public static void setServedContent(String placementId, AdCreativeType type, String headline,
                                        String linkDescription, String advertiserName, String socialContext,
                                        String callToAction, String bodyText)
    {
        servedContent.put(placementId, new Content(type, headline, linkDescription, advertiserName,
                                                   socialContext, callToAction, bodyText));
    }

    static void clear()
    {
        servedContent.clear();
    }
}
