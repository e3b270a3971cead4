// Stand-in for Play Billing's SkuDetails.
package com.android.billingclient.api;

import com.android.vending.billing.Store;

public class SkuDetails {
    private final String json;

    /**
     * Stores the JSON unparsed, unlike the library.
     */
    SkuDetails(String json) {
        this.json = json;
    }

    public String getOriginalJson() {
        return json;
    }

    public String getSku() {
        return Store.field(json, "productId");
    }
}
