// Stand-in for Play Billing's BillingClient: answers from com.android.vending.billing.Store; every
// answer arrives on the main looper.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.android.vending.billing.Store;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    /** The request code the purchase screen is started with. */
    public static final int REQUEST_CODE = 10139;

    private static final List<BillingClient> clients = new ArrayList<>();

    private final PurchasesUpdatedListener listener;
    private volatile boolean connected;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /** Here every purchase is paid at once, so nothing changes. */
        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * The library's build() throws IllegalArgumentException when no listener is set or pending
         * purchases are not enabled; this stub builds anyway, and with no listener flowEnded drops
         * the purchase outcome.
         */
        public BillingClient build() {
            BillingClient client = new BillingClient(listener);
            synchronized (clients) {
                clients.add(client);
            }
            return client;
        }
    }

    /** The billing service (the stand-in) is always there. */
    public void startConnection(BillingClientStateListener stateListener) {
        // Setup always reports OK (0) here, and onBillingServiceDisconnected is never called; the
        // library can report errors such as BILLING_UNAVAILABLE and calls
        // onBillingServiceDisconnected when the service connection drops.
        connected = true;
        post(() -> stateListener.onBillingSetupFinished(new BillingResult(0, "")));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        if (!connected) {
            post(() -> responseListener.onSkuDetailsResponse(disconnected(), null));
            return;
        }
        List<SkuDetails> list = new ArrayList<>();
        for (String sku : params.skus) {
            String json = Store.details(sku, params.type);
            if (json != null) {
                list.add(new SkuDetails(json));
            }
        }
        post(() -> responseListener.onSkuDetailsResponse(new BillingResult(0, ""), list));
    }

    /** Starts the purchase screen for the product; its answer reaches the purchases listener. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!connected) {
            return disconnected();
        }
        String productId = params.skuDetails == null ? null : params.skuDetails.getSku();
        if (Store.details(productId, "inapp") == null) {
            return new BillingResult(Store.ITEM_UNAVAILABLE, "Item is not available for purchase");
        }
        if (Store.isOwned(productId)) {
            return new BillingResult(Store.ITEM_ALREADY_OWNED, "Item is already owned");
        }
        int id;
        synchronized (clients) {
            id = clients.indexOf(this);
        }
        activity.startActivityForResult(ProxyBillingActivity.request(activity, id, productId), REQUEST_CODE);
        return new BillingResult(0, "");
    }

    public void queryPurchasesAsync(String type, PurchasesResponseListener responseListener) {
        List<Purchase> list = new ArrayList<>();
        // For "subs" the list is always empty here, while the library returns the owned
        // subscriptions.
        if (connected && "inapp".equals(type)) {
            for (String data : Store.owned()) {
                list.add(new Purchase(data, Store.sign(data)));
            }
        }
        BillingResult result = connected ? new BillingResult(0, "") : disconnected();
        post(() -> responseListener.onQueryPurchasesResponse(result, list));
    }

    /** The purchase holding the token is no longer owned. */
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        String token = params.getPurchaseToken();
        BillingResult result;
        if (!connected) {
            result = disconnected();
        } else if (Store.consume(token)) {
            result = new BillingResult(0, "");
        } else {
            result = new BillingResult(8, "Item is not owned by the user");
        }
        post(() -> responseListener.onConsumeResponse(result, token));
    }

    static void flowEnded(int client, Intent data) {
        BillingClient target;
        synchronized (clients) {
            target = client >= 0 && client < clients.size() ? clients.get(client) : null;
        }
        if (target == null || target.listener == null) {
            return;
        }
        int response = data.getIntExtra("RESPONSE_CODE", 6);
        List<Purchase> purchases = new ArrayList<>();
        if (response == 0) {
            purchases.add(new Purchase(data.getStringExtra("INAPP_PURCHASE_DATA"),
                    data.getStringExtra("INAPP_DATA_SIGNATURE")));
        }
        BillingResult result = new BillingResult(response, response == 1 ? "User canceled" : "");
        post(() -> target.listener.onPurchasesUpdated(result, purchases));
    }

    private static BillingResult disconnected() {
        return new BillingResult(-1, "Service disconnected");
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
