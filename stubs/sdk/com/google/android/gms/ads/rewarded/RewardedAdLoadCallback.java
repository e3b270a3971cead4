// Stand-in for AdMob's RewardedAdLoadCallback: onAdFailedToLoad(error) when the load fails,
// onAdLoaded(ad) when an ad is loaded.
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.LoadAdError;

public abstract class RewardedAdLoadCallback {
    public void onAdFailedToLoad(LoadAdError adError) {
    }

    public void onAdLoaded(RewardedAd ad) {
    }
}
