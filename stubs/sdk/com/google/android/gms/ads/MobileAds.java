// Stand-in for AdMob's MobileAds (old rewarded video API). No ad network is here: a load fails with
// no fill unless offer() (the stand-in's own call, for a run or a test) made an ad of that unit available.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

import java.util.HashMap;
import java.util.Map;

public class MobileAds {
    private static final Map<String, Boolean> offers = new HashMap<>();
    private static RewardedVideoAd rewardedVideoAd;

    /** Makes one ad of the unit available; rewarding says whether watching it earns the reward. */
    public static synchronized void offer(String adUnitId, boolean rewarding) {
        offers.put(adUnitId, rewarding);
    }

    /** Takes the ad offered for the unit: null when none is, else whether it rewards. */
    public static synchronized Boolean take(String adUnitId) {
        return offers.remove(adUnitId);
    }

    /**
     * Does nothing here; AdMob's initialize starts the SDK with the application id.
     */
    public static void initialize(Context context, String applicationId) {
    }

    public static synchronized RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        if (rewardedVideoAd == null) {
            rewardedVideoAd = new RewardedVideoAd();
        }
        return rewardedVideoAd;
    }
}
