// Stand-in for Play Billing's Purchase: a() the purchase data JSON, b() the state (1 purchased),
// c() the purchase token, d() the signature, e() the product id.
package com.android.billingclient.api;

import com.android.vending.billing.Store;

public class Purchase {
    private final String json;
    private final String signature;

    Purchase(String json, String signature) {
        this.json = json;
        this.signature = signature;
    }

    public String a() {
        return json;
    }

    /** 1 (purchased) when the data's purchaseState is 0, else 0 (unspecified). */
    public int b() {
        return "0".equals(Store.field(json, "purchaseState")) ? 1 : 0;
    }

    public String c() {
        return Store.field(json, "purchaseToken");
    }

    public String d() {
        return signature;
    }

    public String e() {
        return Store.field(json, "productId");
    }
}
