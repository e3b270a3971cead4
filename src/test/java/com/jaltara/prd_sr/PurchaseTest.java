/*
 * Robolectric tests of the SR bridge's in-app purchase calls against a Store seeded with three
 * products before start. Product info is matched and reported as JSON. A purchase runs through
 * PVPurchaseActivity, whose screen the test answers, and ends in an onPurchaseResult callback. A
 * paid purchase reports data|signature. Purchases already owned can be reported and then consumed
 * with Finish.
 */
package com.jaltara.prd_sr;

import com.android.vending.billing.Store;
import com.jaltara.engine.Engine;
import com.jaltara.rann.PVPurchaseActivity;
import com.jaltara.rann.Started;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest extends Started {
    private MainActivity.SRJNIMethod bridge() {
        return (MainActivity.SRJNIMethod) jni;
    }

    @Override
    protected void beforeStart() {
        Store.addProduct("gem1", "Gem", "$0.99", "One gem");
        Store.addProduct("gem2", "Gems", "$1.99", "Two gems");
        Store.addProduct("gem3", "Chest", "$9.99", "A chest");
    }

    @Test
    public void productInfoListsTheMatchingItems() throws Exception {
        // The argument is a comma list of product codes, then '|' and a number. With 1, the
        // matching items are reported in the order asked.
        host.call(() -> { bridge().NTJPVPurchaseGetProductInfo(bytes("gem1,gem2|1")); return null; });
        String result = host.awaitCall("onGetProductInfoResult(1, ", 3000);
        JSONArray items = new JSONArray(result.substring("onGetProductInfoResult(1, ".length(), result.length() - 1));
        assertEquals(2, items.length());
        assertEquals("gem1", items.getJSONObject(0).getString("productId"));
        assertEquals("$1.99", items.getJSONObject(1).getString("price"));

        Engine.clear();
        // The same call with 2 after the bar reports no product-info callback within 500 ms.
        host.call(() -> { bridge().NTJPVPurchaseGetProductInfo(bytes("gem1|2")); return null; });
        host.pump(500);
        assertNull(Engine.await("onGetProductInfoResult", 0));
    }

    /**
     * Buys gem1: waits for PVPurchaseActivity to be on top, lets it settle for 300 ms, answers its
     * screen, waits for the main activity to return, then awaits the result.
     */
    private String buy() throws Exception {
        Engine.clear();
        host.call(() -> { bridge().NTJPVPurchaseIAP(bytes("gem1|1")); return null; });
        host.pumpUntil(() -> host.top() instanceof PVPurchaseActivity, 2000);
        host.pump(300);
        assertTrue(host.answer(true));
        host.pumpUntil(() -> host.top() == activity, 2000);
        return Engine.await("onPurchaseResult", 2000);
    }

    @Test
    public void anUnpaidPurchaseIsCancelledAndAPaidOneReportsItsReceipt() throws Exception {
        // Without payment the result is 3010 with a null receipt, and nothing stays owned.
        assertEquals("onPurchaseResult(3010, gem1, null)", buy());
        assertTrue(Store.owned().isEmpty());

        Store.userPays(true);
        String paid = buy();
        String data = Store.owned().get(0);
        // Here the paid purchase stays owned, so its data can be read back to build the expected
        // data|signature receipt.
        assertEquals("onPurchaseResult(1, gem1, " + data + "|" + Store.sign(data) + ")", paid);
    }

    @Test
    public void notConsumedPurchasesAreReportedAndFinishConsumesThem() throws Exception {
        String data = Store.addOwned("gem2");
        // CheckNotConsumed reports the owned gem2 through the same onPurchaseResult callback a
        // purchase uses.
        host.call(() -> { bridge().NTJPVPurchaseCheckNotConsumed(bytes("1")); return null; });
        assertEquals("onPurchaseResult(1, gem2, " + data + "|" + Store.sign(data) + ")", host.awaitCall("onPurchaseResult", 3000));

        // Finish takes data|signature|number. With 1 it consumes the purchase, which is polled for
        // up to 3000 ms.
        host.call(() -> { bridge().NTJPVPurchaseFinish(bytes(data + "|" + Store.sign(data) + "|1")); return null; });
        host.pumpUntil(() -> Store.owned().isEmpty(), 3000);
        assertTrue(Store.owned().isEmpty());

        String again = Store.addOwned("gem3");
        // The same call ending in 2 leaves gem3 owned after 500 ms.
        host.call(() -> { bridge().NTJPVPurchaseFinish(bytes(again + "|" + Store.sign(again) + "|2")); return null; });
        host.pump(500);
        assertFalse(Store.owned().isEmpty());
    }
}
