// Stand-in for Play Billing's purchase screen: answer() returns what the Play Store's screen returns
// (see com.android.vending.billing.PurchaseActivity) and hands the outcome to the client that launched it.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.android.vending.billing.PurchaseActivity;

public class ProxyBillingActivity extends Activity {
    private static final String CLIENT = "billingClient";

    static Intent request(Context context, int client, String productId) {
        return PurchaseActivity.request(context, productId, "")
                .setClass(context, ProxyBillingActivity.class)
                .putExtra(CLIENT, client);
    }

    /**
     * Ends the flow: paid only when confirmed (ok) and the user pays (Store.userPays), else cancelled
     * (response 1). The client's purchases listener then hears the outcome on the main looper.
     */
    public static Intent answer(Intent request, boolean ok) {
        Intent data = PurchaseActivity.answer(request, ok);
        BillingClient.flowEnded(request.getIntExtra(CLIENT, -1), data);
        return data;
    }
}
