// Stand-in for the Play Store's v3 billing service (bound with action
// "com.android.vending.billing.InAppBillingService.BIND", package "com.android.vending"): answers from Store.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

public class BillingServiceStandIn extends IInAppBillingService.Stub {
    private final Context context;

    /** The context makes the buy screens' PendingIntents. */
    public BillingServiceStandIn(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        ArrayList<String> ids = skusBundle == null ? null : skusBundle.getStringArrayList("ITEM_ID_LIST");
        if (ids != null) {
            for (String id : ids) {
                String json = Store.details(id, type);
                if (json != null) {
                    details.add(json);
                }
            }
        }
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", Store.OK);
        result.putStringArrayList("DETAILS_LIST", details);
        return result;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle result = new Bundle();
        if (Store.details(sku, type) == null) {
            result.putInt("RESPONSE_CODE", Store.ITEM_UNAVAILABLE);
            return result;
        }
        if (Store.isOwned(sku)) {
            result.putInt("RESPONSE_CODE", Store.ITEM_ALREADY_OWNED);
            return result;
        }
        Intent screen = PurchaseActivity.request(context, sku, developerPayload);
        // A request code of its own per screen, so one PendingIntent never stands for another product.
        PendingIntent buyIntent = PendingIntent.getActivity(context, PurchaseActivity.nextRequest(), screen,
                PendingIntent.FLAG_IMMUTABLE);
        result.putInt("RESPONSE_CODE", Store.OK);
        result.putParcelable("BUY_INTENT", buyIntent);
        return result;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> items = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        // Only inapp items are listed, and the continuation token is ignored: every owned item
        // comes in one answer with no INAPP_CONTINUATION_TOKEN, whereas the Play Store also lists
        // owned subscriptions for "subs" and may split long lists across pages.
        if ("inapp".equals(type)) {
            for (String purchase : Store.owned()) {
                items.add(Store.field(purchase, "productId"));
                data.add(purchase);
                signatures.add(Store.sign(purchase));
            }
        }
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", Store.OK);
        result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
        result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return result;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        // 8: the item is not owned.
        return Store.consume(purchaseToken) ? Store.OK : 8;
    }
}
