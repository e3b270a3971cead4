// Stand-in for AdMob's RewardedAd. No ad network is here: a load fails with "No fill" unless
// offer() (the stand-in's own call, for a run or a test) made an ad of that unit available; a shown
// ad rewards only when the offer said so. Callbacks arrive on the main looper, as the SDK's do.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

import java.util.HashMap;
import java.util.Map;

public class RewardedAd {
    private static final Map<String, Boolean> offers = new HashMap<>();

    private final boolean rewards;
    private FullScreenContentCallback contentCallback;

    private RewardedAd(boolean rewards) {
        this.rewards = rewards;
    }

    /** Makes one ad of the unit available; rewarding says whether watching it earns the reward. */
    public static synchronized void offer(String adUnitId, boolean rewarding) {
        offers.put(adUnitId, rewarding);
    }

    private static synchronized Boolean take(String adUnitId) {
        return offers.remove(adUnitId);
    }

    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback callback) {
        Boolean rewarding = take(adUnitId);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (rewarding == null) {
                callback.onAdFailedToLoad(new LoadAdError(3, "No fill"));
            } else {
                callback.onAdLoaded(new RewardedAd(rewarding));
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        contentCallback = callback;
    }

    /**
     * A second show replays here; AdMob's fails a reused ad through
     * onAdFailedToShowFullScreenContent.
     */
    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (contentCallback != null) contentCallback.onAdShowedFullScreenContent();
            if (rewards) listener.onUserEarnedReward(new RewardItem() {
            });
            if (contentCallback != null) contentCallback.onAdDismissedFullScreenContent();
        });
    }
}
