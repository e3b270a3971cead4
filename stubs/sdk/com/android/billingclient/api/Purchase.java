// Stand-in for Play Billing's Purchase. getSkus() answers the product id as a String, as this stand-in
// always has; the library's getSkus() gives an ArrayList<String>, whose toString() is "[id]".
package com.android.billingclient.api;

import com.android.vending.billing.Store;

public class Purchase {
    private final String json;
    private final String signature;

    Purchase(String json, String signature) {
        this.json = json;
        this.signature = signature;
    }

    public String getOriginalJson() {
        return json;
    }

    /** 1 (purchased) when the data's purchaseState is 0, else 0 (unspecified). */
    public int getPurchaseState() {
        return "0".equals(Store.field(json, "purchaseState")) ? 1 : 0;
    }

    public String getPurchaseToken() {
        return Store.field(json, "purchaseToken");
    }

    public String getSignature() {
        return signature;
    }

    public String getSkus() {
        return Store.field(json, "productId");
    }
}
