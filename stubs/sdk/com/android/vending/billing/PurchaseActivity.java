// Stand-in for the Play Store's purchase screen that the v3 buy intent opens: answer() returns what
// the screen returns (RESPONSE_CODE, INAPP_PURCHASE_DATA, INAPP_DATA_SIGNATURE), computed by Store.
package com.android.vending.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Started, this screen shows nothing, unlike the Play Store's; a result comes only from answer().
 */
public class PurchaseActivity extends Activity {
    static final String PRODUCT_ID = "productId";
    static final String DEVELOPER_PAYLOAD = "developerPayload";

    private static int requests;

    /** The intent that opens the screen for the product. */
    public static Intent request(Context context, String productId, String developerPayload) {
        return new Intent(context, PurchaseActivity.class)
                .putExtra(PRODUCT_ID, productId)
                .putExtra(DEVELOPER_PAYLOAD, developerPayload);
    }

    static synchronized int nextRequest() {
        return ++requests;
    }

    /**
     * Ends the screen: confirmed (ok) and the user pays (Store.userPays) buys the product, which is
     * then owned; otherwise the user cancelled (RESPONSE_CODE 1). The result code to deliver is
     * RESULT_OK only when RESPONSE_CODE is 0.
     */
    public static Intent answer(Intent request, boolean ok) {
        String productId = request.getStringExtra(PRODUCT_ID);
        int response = Store.buy(productId, request.getStringExtra(DEVELOPER_PAYLOAD), ok);
        Intent data = new Intent().putExtra("RESPONSE_CODE", response);
        if (response == Store.OK) {
            String purchaseData = Store.purchaseData(productId);
            data.putExtra("INAPP_PURCHASE_DATA", purchaseData);
            data.putExtra("INAPP_DATA_SIGNATURE", Store.sign(purchaseData));
        }
        return data;
    }
}
