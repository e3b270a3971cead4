// Stand-in for AdMob's RewardItem; the project reads none of its members.
package com.google.android.gms.ads.rewarded;

/**
 * Empty; AdMob's RewardItem declares getType() and getAmount().
 */
public interface RewardItem {
}
