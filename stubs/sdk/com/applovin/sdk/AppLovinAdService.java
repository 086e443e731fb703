// Stand-in for the AppLovin SDK's AppLovinAdService (the SDK is not served by any registry): loads
// ads ahead of their display.
//
// State: loadNextAd() posts to the main Looper; it fails with UNSPECIFIED_ERROR (-1) while the SDK
// is not initialized, with NO_FILL (204) while setNoFill(true), and otherwise queues a new ad
// (oldest first) and calls adReceived. AppLovinInterstitialAdDialog.show() takes the oldest ad from
// the queue through takePreloadedAd().
// Reward validation (the server's verdict on a fully watched rewarded video, asked through
// validateReward for the user identifier of the SDK settings): rejected for a user given to
// rejectRewardsOf, over quota once the user was granted setRewardQuota rewards (no quota by
// default), else verified.
package com.applovin.sdk;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class AppLovinAdService
{
    private final AppLovinSdk sdk;
    private final Deque<AppLovinAd> preloaded = new ArrayDeque<>();
    private boolean noFill;
    private int rewardQuota = Integer.MAX_VALUE;
    private final Map<String, Integer> rewardsGranted = new HashMap<>();
    private final Set<String> rejectedUsers = new HashSet<>();

    AppLovinAdService(AppLovinSdk sdk)
    {
        this.sdk = sdk;
    }

    public void loadNextAd(final AppLovinAdSize size, final AppLovinAdLoadListener listener)
    {
        AppLovinSdk.post(new Runnable()
        {
            @Override
            public void run()
            {
                int error = loadError();
                if (error != 0)
                {
                    if (listener != null)
                        listener.failedToReceiveAd(error);
                    return;
                }
                AppLovinAd ad = new AppLovinAd();
                preloaded.addLast(ad);
                if (listener != null)
                    listener.adReceived(ad);
            }
        });
    }

    /**
     * Stand-in internal: the error code a load asked now gets, or 0 when it succeeds. Also used by
     * AppLovinIncentivizedInterstitial.preload.
     */
    public int loadError()
    {
        if (!sdk.isInitialized())
            return AppLovinErrorCodes.UNSPECIFIED_ERROR;
        if (noFill)
            return AppLovinErrorCodes.NO_FILL;
        return 0;
    }

    /** Stand-in internal: removes and returns the oldest loaded ad, or null when none is loaded. */
    public AppLovinAd takePreloadedAd()
    {
        return preloaded.pollFirst();
    }

    /** Stand-in hook for tests: while true the service has no ad and every load fails with NO_FILL. */
    public void setNoFill(boolean noFill)
    {
        this.noFill = noFill;
    }

    /** Stand-in internal: the server's verdict on a reward for the user, counting a verified one. */
    public RewardVerdict validateReward(String userIdentifier)
    {
        if (rejectedUsers.contains(userIdentifier))
            return RewardVerdict.REJECTED;
        Integer granted = rewardsGranted.get(userIdentifier);
        int count = granted == null ? 0 : granted;
        if (count >= rewardQuota)
            return RewardVerdict.OVER_QUOTA;
        rewardsGranted.put(userIdentifier, count + 1);
        return RewardVerdict.VERIFIED;
    }

    /** Stand-in: the verdicts of validateReward. */
    public enum RewardVerdict { VERIFIED, OVER_QUOTA, REJECTED }

    /** Stand-in hook for tests: how many rewards the server grants each user identifier. */
    public void setRewardQuota(int rewardsPerUser)
    {
        rewardQuota = rewardsPerUser;
    }

    /** Stand-in hook for tests: the server rejects every reward of this user identifier. */
    public void rejectRewardsOf(String userIdentifier)
    {
        rejectedUsers.add(userIdentifier);
    }
}
