// Stand-in for Play Billing's SkuDetails: a() is the details JSON, b() the product id in it.
package com.android.billingclient.api;

import com.android.vending.billing.Store;

public class SkuDetails {
    private final String json;

    SkuDetails(String json) {
        this.json = json;
    }

    public String a() {
        return json;
    }

    public String b() {
        return Store.field(json, "productId");
    }
}
