// Stand-in for AdMob's rewarded video ad (old API): a load takes the ad MobileAds.offer() made available
// (else fails with no fill); show plays it. Callbacks arrive on the main looper, as the SDK's do.
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;

public class RewardedVideoAd {
    private static final int ERROR_CODE_NO_FILL = 3;

    private final Handler main = new Handler(Looper.getMainLooper());
    private RewardedVideoAdListener listener;
    private Boolean loadedRewarding;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public synchronized boolean isLoaded() {
        return loadedRewarding != null;
    }

    /**
     * The AdRequest is ignored here. The ad comes only from MobileAds.offer, and a unit with no
     * offer fails with 3, the SDK's no-fill code.
     */
    public void loadAd(String adUnitId, AdRequest request) {
        Boolean rewarding = MobileAds.take(adUnitId);
        main.post(() -> {
            if (rewarding == null) {
                if (listener != null) listener.onRewardedVideoAdFailedToLoad(ERROR_CODE_NO_FILL);
                return;
            }
            synchronized (this) {
                loadedRewarding = rewarding;
            }
            if (listener != null) listener.onRewardedVideoAdLoaded();
        });
    }

    public void show() {
        Boolean rewarding;
        synchronized (this) {
            rewarding = loadedRewarding;
            loadedRewarding = null;
        }
        if (rewarding == null) return;
        // The open, start, reward and close callbacks all come in one posted task with no playback
        // between them. onRewardedVideoAdLeftApplication is never called.
        main.post(() -> {
            if (listener == null) return;
            listener.onRewardedVideoAdOpened();
            listener.onRewardedVideoStarted();
            if (rewarding) listener.onRewarded(new RewardItem() {
            });
            listener.onRewardedVideoAdClosed();
        });
    }

    public void pause(Context context) {
    }

    public void resume(Context context) {
    }

    public synchronized void destroy(Context context) {
        loadedRewarding = null;
        listener = null;
    }
}
