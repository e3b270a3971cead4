/*
 * Checks the rewarded-ad path through InitAds, ShowAds and the NativeCBAdsReward callback. When an
 * ad is offered for the unit, the callback carries 1; when none is, it carries -1.
 */
package com.jaltara.rann;

import com.google.android.gms.ads.rewarded.RewardedAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AdsTest extends Started {
    @Test
    public void anAvailableRewardingAdRewards() throws Exception {
        RewardedAd.offer("unit", true);
        assertTrue(host.call(() -> jni.InitAds(bytes("unit"))));
        // ShowAds returns 1 in both tests, so success or failure shows only in the callback value.
        assertEquals(1, (int) host.call(() -> jni.ShowAds(bytes("unit"))));
        assertEquals("NativeCBAdsReward(1)", host.awaitCall("NativeCBAdsReward", 5000));
    }

    @Test
    public void noAdReportsFailure() throws Exception {
        assertTrue(host.call(() -> jni.InitAds(bytes("unit"))));
        // Lets the load attempt run without any offered ad before ShowAds is called.
        host.pump(200);
        assertEquals(1, (int) host.call(() -> jni.ShowAds(bytes("unit"))));
        assertEquals("NativeCBAdsReward(-1)", host.awaitCall("NativeCBAdsReward", 5000));
    }
}
