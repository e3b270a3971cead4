/*
 * Drives tracker, rewarded-video and push-token calls through the game's bridge and checks what
 * each one produces. Each step casts the shared jni object with bridge() and passes '|'-separated
 * UTF-8 arguments through host.call. It then compares the strings from Feature.recorded(),
 * Adjust.recorded() or Engine.calls(). Only the tail of a list, or entries kept by a prefix
 * filter, is compared, so entries from earlier steps don't matter.
 */
package com.jaltara.prd_sr;

import com.adjust.sdk.Adjust;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.iid.FirebaseInstanceId;
import com.jaltara.engine.Engine;
import com.jaltara.rann.Started;
import com.kochava.android.tracker.Feature;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class TrackersAdsPushTest extends Started {
    /**
     * The cast holds only when the started activity's jniMethod is a MainActivity.SRJNIMethod; if
     * it isn't, every test here fails with a ClassCastException.
     */
    private MainActivity.SRJNIMethod bridge() {
        return (MainActivity.SRJNIMethod) jni;
    }

    /**
     * Returns the last n elements as a view of the list. For example, size 5 and n 3 give indexes
     * 2 to 4. An n larger than the size makes the start negative and throws
     * IndexOutOfBoundsException.
     */
    private static <T> List<T> last(List<T> list, int n) {
        return list.subList(list.size() - n, list.size());
    }

    @Test
    public void trackersReceiveTheEvents() throws Exception {
        host.call(() -> { bridge().NTJPVTrackerKochavaRecordEventPurchase(bytes("gem1|0.99|1")); return null; });
        host.call(() -> { bridge().NTJPVTrackerKochavaRecordEventTutoComplete(bytes("")); return null; });
        host.call(() -> { bridge().NTJPVTrackerRecordEventCustom(bytes("ev|v")); return null; });
        // The expected price is the float 0.99 widened to double (0.9900000095367432), so the
        // price field must be parsed as a float for the strings to match.
        assertEquals(Arrays.asList("Kochava purchase name=gem1 price=" + (double) 0.99f + " quantity=1",
                "Kochava tutorial_complete", "Kochava event name=ev value=v"), last(Feature.recorded(), 3));

        host.call(() -> { bridge().NTJPVAdjustRecordEvent(bytes("tok")); return null; });
        host.call(() -> { bridge().NTJPVAdjustRecordRevenue(bytes("1.5|USD")); return null; });
        // Without a currency field the revenue event is still recorded, with an empty currency.
        host.call(() -> { bridge().NTJPVAdjustRecordRevenue(bytes("1.5")); return null; });
        // Keeping only "Adjust event" entries stops any other Adjust records from shifting the
        // tail.
        List<String> events = Adjust.recorded().stream().filter(e -> e.startsWith("Adjust event")).collect(Collectors.toList());
        // Both revenue events carry the fixed token YOUR_ADJUST_REVENUE_TOKEN, not a token from
        // the arguments.
        assertEquals(Arrays.asList("Adjust event token=tok",
                "Adjust event token=YOUR_ADJUST_REVENUE_TOKEN revenue=1.5 currency=USD",
                "Adjust event token=YOUR_ADJUST_REVENUE_TOKEN revenue=1.5 currency="), last(events, 3));
    }

    private List<String> shows() {
        return Engine.calls().stream().filter(c -> c.startsWith("onShow")).collect(Collectors.toList());
    }

    @Test
    public void firebaseRewardedVideoReloadsAndShows() throws Exception {
        host.call(() -> { bridge().NTJPVFirebaseReload(bytes("")); return null; });
        // A reload alone yields one onShow call. Across this test the onShow argument climbs 0, 1,
        // 2, 3.
        host.pumpUntil(() -> shows().size() == 1, 2000);
        assertEquals(Arrays.asList("onShow(0)"), shows());

        // Nothing is loaded: show loads instead.
        MobileAds.offer("YOUR_ADMOB_AD_UNIT_ID", true);
        host.call(() -> { bridge().NTJPVFirebaseShow(bytes("")); return null; });
        host.pumpUntil(() -> shows().size() == 2, 2000);
        assertEquals("onShow(1)", shows().get(1));

        // With the ad unit offered, this second show produces two more onShow calls, (2) and (3),
        // so the wait is for a total of 4.
        host.call(() -> { bridge().NTJPVFirebaseShow(bytes("")); return null; });
        host.pumpUntil(() -> shows().size() == 4, 2000);
        assertEquals(Arrays.asList("onShow(2)", "onShow(3)"), shows().subList(2, 4));
    }

    @Test
    public void pushTokenReachesTheEngine() throws Exception {
        host.call(() -> { bridge().NTJPVPushRequestToken(bytes("")); return null; });
        String token = FirebaseInstanceId.getInstance().getToken();
        assertNotNull(token);
        // The engine must receive exactly the token that FirebaseInstanceId reports, wrapped as
        // onGetPushTokenAD(token).
        assertEquals("onGetPushTokenAD(" + token + ")", Engine.await("onGetPushTokenAD", 0));
    }
}
