// Stand-in for AdMob's reward item (old rewarded video API); the project reads none of its members.
package com.google.android.gms.ads.reward;

/**
 * Empty; AdMob's RewardItem declares getType() and getAmount().
 */
public interface RewardItem {
}
