/*
 * Loads and displays banner, interstitial, native and rewarded-video ads through the Audience
 * Network SDK, and reports each outcome to native code through the native methods at the end of
 * the class. The manager is the listener for every ad type, and each listener callback finds the
 * ad kind by comparing the reference with the current field. As a result, only the most recently
 * prepared ad of each kind produces loaded or error reports. The banner lives in m_container,
 * which stays null until onRecreate runs (configure calls it), and prepareBanner uses it
 * unchecked. Activity lifecycle events arrive through the listener registered in the constructor,
 * and onDestroy detaches the container, destroys every ad and clears the fields.
 */
package com.lorbeza.framework.facebookads;

import android.content.Intent;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.RewardData;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.S2SRewardedVideoAdListener;
import com.lorbeza.engine.application.ActivityManager;
import com.lorbeza.engine.application.Application;
import com.lorbeza.engine.application.IActivityStateListener;

/**
 * Manager used to compose ad
 */
public class FacebookAdsManager implements InterstitialAdListener, NativeAdListener, S2SRewardedVideoAdListener, IActivityStateListener {

    /* Ordinals are passed to native code, so the order of the tokens matters */
    enum FACEBOOK_ADS_STATUS {
        /**
         * Ordinal 0; the last constant, FACEBOOK_ADS_REWARDED_VIDEO_ERROR, is 10.
         * FACEBOOK_ADS_INTERSTITIAL_CLICKED is sent for clicks on any ad type, as shown in
         * onAdClicked.
         */
        FACEBOOK_ADS_BANNER_LOADED,
        FACEBOOK_ADS_BANNER_ERROR,
        FACEBOOK_ADS_INTERSTITIAL_LOADED,
        FACEBOOK_ADS_INTERSTITIAL_DISPLAYED,
        FACEBOOK_ADS_INTERSTITIAL_DISMISSED,
        FACEBOOK_ADS_INTERSTITIAL_CLICKED,
        FACEBOOK_ADS_INTERSTITIAL_ERROR,
        FACEBOOK_ADS_REWARDED_VIDEO_LOADED,
        FACEBOOK_ADS_REWARDED_VIDEO_CLOSED,
        FACEBOOK_ADS_REWARDED_VIDEO_COMPLETED,
        FACEBOOK_ADS_REWARDED_VIDEO_ERROR
    }

    /**
     * In onAdLoaded every constant's name, UNKNOWN included, is passed to
     * NativeAd.AdCreativeType.valueOf, which throws for a name that enum lacks. The matching
     * constant's ordinal, 0 to 3, is passed to nativeAdLoaded.
     */
    enum FACEBOOK_NATIVE_AD_TYPE {
        UNKNOWN,
        IMAGE,
        VIDEO,
        CAROUSEL
    }

    /**
     * Bit 3 of configure's flags. For example, flags 9 (binary 1001) enables limited data use,
     * while flags 7 (binary 0111) does not.
     */
    private static final int ENABLE_LIMITED_DATA_USAGE = 8;

    /**
     * Parent layout of the banner AdView. onRecreate replaces it with an empty layout and
     * onDestroy sets it to null.
     */
    private RelativeLayout m_container;
    private AdView m_adView = null;
    private InterstitialAd m_interstitialAd = null;
    private NativeAd m_nativeAd = null;
    private RewardedVideoAd m_rewardedVideoAd = null;
    /**
     * Set by configure, and read by prepareBanner to pick the bottom or top alignment rule.
     */
    private boolean m_alignBannerBottom;

    /**
     * Starts the SDK with the current activity and registers for lifecycle events, so that
     * onRecreate and onDestroy reach this object.
     */
    public FacebookAdsManager() {
        AudienceNetworkAds.initialize(ActivityManager.getActivity());
        ActivityManager.addActivityStateListener(this);
    }

    /**
     * A test device is added only for a non-empty hash. Limited data use takes country and state
     * 0, and onRecreate then allocates the banner container that prepareBanner needs.
     */
    public void configure(boolean alignBannerBottom, int flags, String deviceHash) {
        if (!deviceHash.isEmpty()) {
            AdSettings.addTestDevice(deviceHash);
        }
        m_alignBannerBottom = alignBannerBottom;
        setLimitedDataUseEnabled((flags & ENABLE_LIMITED_DATA_USAGE) != 0, 0, 0);
        onRecreate();
    }

    /**
     * When enabled, passes the single option "LDU" with the given country and state codes. When
     * disabled, passes an empty option array.
     */
    public void setLimitedDataUseEnabled(boolean enabled, int country, int state) {
        if (enabled) {
            AdSettings.setDataProcessingOptions(new String[]{"LDU"}, country, state);
        } else {
            AdSettings.setDataProcessingOptions(new String[]{});
        }
    }

    /**
     * Any previous banner's views are removed and the container is detached first, so re-adding it
     * below attaches it to the activity once. The previous banner is destroyed.
     */
    public void prepareBanner(String placementID) {
        if (m_container.getChildCount() != 0) {
            m_container.removeAllViews();
            ActivityManager.getActivity().removeView(m_container);
        }
        if (m_adView != null) {
            m_adView.destroy();
        }

        m_adView = new AdView(ActivityManager.getActivity(), placementID, AdSize.BANNER_HEIGHT_50);

        Resources r = ActivityManager.getActivity().getResources();
        // Converts the banner's dp height into pixels for this display. For example, a height of
        // 50 dp at density 2.0 gives 100 px.
        int adHeightPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, AdSize.BANNER_HEIGHT_50.getHeight(), r.getDisplayMetrics());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, adHeightPx);
        if (m_alignBannerBottom) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        } else {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        }

        m_container.addView(m_adView, layoutParams);

        ActivityManager.getActivity().addView(m_container);

        // An exception thrown by loadAd itself is reported right away as BANNER_ERROR. Failures
        // that happen later arrive through onError.
        try {
            m_adView.loadAd(m_adView.buildLoadAdConfig().withAdListener(this).build());
        } catch (Exception e) {
            callback(FACEBOOK_ADS_STATUS.FACEBOOK_ADS_BANNER_ERROR.ordinal(), e.getMessage());
        }
        // The banner starts hidden even if it has already loaded, so showBanner must be called
        // afterwards; calling prepareBanner again hides it once more.
        m_container.setVisibility(View.GONE);
    }

    public void showBanner() {
        // Does nothing once onDestroy has cleared the container.
        if (m_container != null) {
            m_container.setVisibility(View.VISIBLE);
        }
    }

    public void hideBanner() {
        if (m_container != null) {
            Application.trace("FacebookAdsManager remove banner");
            m_container.setVisibility(View.GONE);
        }
    }

    public void prepareInterstitial(String placementID) {
        // Listener callbacks are matched against the field, so only the latest interstitial is
        // reported. The previous one is destroyed.
        if (m_interstitialAd != null) {
            m_interstitialAd.destroy();
        }
        m_interstitialAd = new InterstitialAd(ActivityManager.getActivity(), placementID);
        try {
            // An exception thrown by loadAd is reported as INTERSTITIAL_ERROR here, while later
            // failures come through onError.
            m_interstitialAd.loadAd(m_interstitialAd.buildLoadAdConfig().withAdListener(this).build());
        } catch (Exception e) {
            callback(FACEBOOK_ADS_STATUS.FACEBOOK_ADS_INTERSTITIAL_ERROR.ordinal(), e.getMessage());
        }
    }

    public void showInterstitial() {
        // Unlike showRewardedVideo, this only tests that the field is non-null, not whether the ad
        // has loaded, and then posts the display to the UI thread.
        if (this.m_interstitialAd != null) {
            Application.runInUiThread(new Runnable() {
                @Override
                public void run() {
                    // Reads the field when the runnable runs, not when it is posted; onDestroy may
                    // have cleared it in between.
                    if (m_interstitialAd != null) {
                        m_interstitialAd.show();
                    }
                }
            });
        }
    }

    /**
     * The previous native ad is destroyed first, so listener events from it no longer match
     * m_nativeAd.
     */
    public void loadNativeAd(String placementID) {
        if (m_nativeAd != null) {
            m_nativeAd.destroy();
        }
        m_nativeAd = new NativeAd(ActivityManager.getActivity(), placementID);
        // This call has no exception handler, unlike the other loaders, so an exception from
        // loadAd reaches the caller.
        m_nativeAd.loadAd(m_nativeAd.buildLoadAdConfig().withAdListener(this).build());
    }

    public void showNativeAd() {
        if (m_nativeAd != null) {
            // Broadcasts a local intent whose action is the impression prefix joined to the ad's
            // id. When no native ad is held, only a trace is written and nothing reaches native
            // code.
            Intent intent = new Intent("com.facebook.ads.native.impression:" + m_nativeAd.getId());
            LocalBroadcastManager.getInstance(ActivityManager.getActivity()).sendBroadcast(intent);
        } else {
            Application.trace("Facebook native ad hasn't been loaded");
        }
    }

    public void clickNativeAd() {
        if (m_nativeAd != null) {
            // Works like showNativeAd but uses the click prefix.
            Intent intent = new Intent("com.facebook.ads.native.click:" + m_nativeAd.getId());
            LocalBroadcastManager.getInstance(ActivityManager.getActivity()).sendBroadcast(intent);
        } else {
            Application.trace("Facebook native ad hasn't been loaded");
        }
    }

    public void loadRewardedVideo(String placementID, String rewardUserID, String rewardCurrency) {
        if (m_rewardedVideoAd != null) {
            m_rewardedVideoAd.destroy();
            // The field is cleared before the replacement is built, so it is never left pointing
            // at a destroyed ad.
            m_rewardedVideoAd = null;
        }

        m_rewardedVideoAd = new RewardedVideoAd(ActivityManager.getActivity(), placementID);
        try {
            // Reward data is attached only when both values are non-empty. For example, a user ID
            // with an empty currency loads without reward data.
            if (!rewardUserID.isEmpty() && !rewardCurrency.isEmpty()) {
                m_rewardedVideoAd.loadAd(
                        m_rewardedVideoAd.buildLoadAdConfig()
                                .withAdListener(this)
                                .withRewardData(new RewardData(rewardUserID, rewardCurrency))
                                .build());
            } else {
                m_rewardedVideoAd.loadAd(
                        m_rewardedVideoAd.buildLoadAdConfig()
                                .withAdListener(this)
                                .build());
            }
        } catch (Exception e) {
            callback(FACEBOOK_ADS_STATUS.FACEBOOK_ADS_REWARDED_VIDEO_ERROR.ordinal(), e.getMessage());
        }
    }

    public void showRewardedVideo() {
        // All three checks must pass before display. Otherwise only a trace is written and native
        // code receives no callback.
        if (m_rewardedVideoAd != null && m_rewardedVideoAd.isAdLoaded() && !m_rewardedVideoAd.isAdInvalidated()) {
            Application.runInUiThread(new Runnable() {
                @Override
                public void run() {
                    // The field is read again when the runnable runs, because onDestroy may have
                    // cleared it after the post.
                    if (m_rewardedVideoAd != null) {
                        m_rewardedVideoAd.show();
                    }
                }
            });
        } else {
            Application.trace("FacebookAds rewarded video hasn't been loaded or is no longer valid.");
        }
    }

    @Override
    public void onLoggingImpression(Ad ad) {
        // Use for tracking impression
    }

    @Override
    public void onMediaDownloaded(Ad ad) {
        // Native ad finished downloading all assets
    }

    @Override
    public void onAdClicked(Ad ad) {
        // Sent with the interstitial status for clicks on any ad kind, since the ad argument is
        // not checked.
        callback(FACEBOOK_ADS_STATUS.FACEBOOK_ADS_INTERSTITIAL_CLICKED.ordinal(), "");
        Application.trace("FacebookAds clicked");
    }

    @Override
    public void onAdLoaded(Ad ad) {
        // Identity comparison with the current fields. A load report from an ad that has since
        // been replaced matches no branch and is dropped.
        if (ad == m_adView) {
            callback(FACEBOOK_ADS_STATUS.FACEBOOK_ADS_BANNER_LOADED.ordinal(), "");
            Application.trace("FacebookAds banner loaded");
        } else if (ad == m_interstitialAd) {
            callback(FACEBOOK_ADS_STATUS.FACEBOOK_ADS_INTERSTITIAL_LOADED.ordinal(), "");
            Application.trace("FacebookAds interstitial loaded");
        } else if (ad == m_nativeAd) {
            // Stays UNKNOWN when no constant matches the loaded ad's creative type.
            int creativeType = FACEBOOK_NATIVE_AD_TYPE.UNKNOWN.ordinal();
            for (FACEBOOK_NATIVE_AD_TYPE adType : FACEBOOK_NATIVE_AD_TYPE.values()) {
                String name = adType.name();

                if (NativeAd.AdCreativeType.valueOf(name) == m_nativeAd.getAdCreativeType()) {
                    Application.trace("FacebookAds native ad creative/format type : " + name);
                    creativeType = adType.ordinal();
                    break;
                }
            }

            // Every null text field is replaced by an empty string before it is passed to native
            // code.
            nativeAdLoaded(creativeType, m_nativeAd.getAdHeadline() != null ? m_nativeAd.getAdHeadline() : "",
                    m_nativeAd.getAdLinkDescription() != null ? m_nativeAd.getAdLinkDescription() : "",
                    m_nativeAd.getAdvertiserName() != null ? m_nativeAd.getAdvertiserName() : "",
                    m_nativeAd.getAdSocialContext() != null ? m_nativeAd.getAdSocialContext() : "",
                    m_nativeAd.getAdCallToAction() != null ? m_nativeAd.getAdCallToAction() : "",
                    m_nativeAd.getAdBodyText() != null ? m_nativeAd.getAdBodyText() : "");
        } else if (ad == m_rewardedVideoAd) {
            callback(FACEBOOK_ADS_STATUS.FACEBOOK_ADS_REWARDED_VIDEO_LOADED.ordinal(), "");
            Application.trace("FacebookAds rewarded video loaded");
        }
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        // Uses the same identity matching as onAdLoaded. Native-ad errors go through nativeAdError
        // rather than callback.
        if (ad == m_adView) {
            callback(FACEBOOK_ADS_STATUS.FACEBOOK_ADS_BANNER_ERROR.ordinal(), adError.getErrorMessage());
            Application.trace("FacebookAds banner error : " + adError.getErrorMessage());
        } else if (ad == m_interstitialAd) {
            callback(FACEBOOK_ADS_STATUS.FACEBOOK_ADS_INTERSTITIAL_ERROR.ordinal(), adError.getErrorMessage());
            Application.trace("FacebookAds interstitial error : " + adError.getErrorMessage());
        } else if (ad == m_nativeAd) {
            nativeAdError(adError.getErrorMessage());
            Application.trace("FacebookAds native error : " + adError.getErrorMessage());
        } else if (ad == m_rewardedVideoAd) {
            callback(FACEBOOK_ADS_STATUS.FACEBOOK_ADS_REWARDED_VIDEO_ERROR.ordinal(), adError.getErrorMessage());
            Application.trace("FacebookAds rewarded video error : " + adError.getErrorMessage());
        }
    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
        // The ad argument is not compared with m_interstitialAd, so a dismissal from any
        // interstitial is reported.
        callback(FACEBOOK_ADS_STATUS.FACEBOOK_ADS_INTERSTITIAL_DISMISSED.ordinal(), "");
        Application.trace("FacebookAds interstitial dismissed");
    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {
        callback(FACEBOOK_ADS_STATUS.FACEBOOK_ADS_INTERSTITIAL_DISPLAYED.ordinal(), "");
        Application.trace("FacebookAds interstitial displayed");
    }

    @Override
    public void onRewardedVideoClosed() {
        // Reported without any check of which rewarded ad closed.
        callback(FACEBOOK_ADS_STATUS.FACEBOOK_ADS_REWARDED_VIDEO_CLOSED.ordinal(), "");
        Application.trace("FacebookAds rewarded video closed");
    }

    @Override
    public void onRewardedVideoCompleted() {
        callback(FACEBOOK_ADS_STATUS.FACEBOOK_ADS_REWARDED_VIDEO_COMPLETED.ordinal(), "");
        Application.trace("FacebookAds rewarded video completed");
    }

    @Override
    public void onRewardServerSuccess() {
        // Passes true to native code when the reward server confirms the reward.
        // onRewardServerFailed passes false.
        rewardValidation(true);
        Application.trace("FacebookAds rewarded video ad validated");
    }

    @Override
    public void onRewardServerFailed() {
        rewardValidation(false);
        Application.trace("FacebookAds rewarded video ad not validated or no response from server");
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onRecreate() {
        // Creates a new, empty container. It does not remove the previous container from the
        // activity or destroy any ad.
        m_container = new RelativeLayout(ActivityManager.getActivity());
    }

    @Override
    public void onDestroy() {
        // Detaches the container from the activity before clearing its children.
        if (m_container != null) {
            ActivityManager.getActivity().removeView(m_container);
            m_container.removeAllViews();
            m_container = null;
        }
        if (m_adView != null) {
            // Each ad is destroyed and its field cleared, so later show calls find null and do
            // nothing.
            m_adView.destroy();
            m_adView = null;
        }
        if (m_interstitialAd != null) {
            m_interstitialAd.destroy();
            m_interstitialAd = null;
        }
        if (m_nativeAd != null) {
            m_nativeAd.destroy();
            m_nativeAd = null;
        }
        if (m_rewardedVideoAd != null) {
            m_rewardedVideoAd.destroy();
            m_rewardedVideoAd = null;
        }
    }

    @Override
    public void onRestart() {
    }

    /**
     * The command is a FACEBOOK_ADS_STATUS ordinal. The message is an error text, or empty for
     * non-error events.
     */
    public native void callback(int command, String message);

    /**
     * Receives a FACEBOOK_NATIVE_AD_TYPE ordinal and six strings, none of them null.
     */
    public native void nativeAdLoaded(int creativeType, String title, String linkDescription, String advertiserName, String adSocialContext, String adActionText, String adBodyText);

    public native void nativeAdError(String message);

    /**
     * True means the reward server validated the reward, and false means it failed or gave no
     * response.
     */
    public native void rewardValidation(boolean isValidated);
}
