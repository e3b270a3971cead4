// Stand-in for AdMob's OnUserEarnedRewardListener.
package com.google.android.gms.ads;

public interface OnUserEarnedRewardListener {
    void onUserEarnedReward(t3.a_2 rewardItem);
}
