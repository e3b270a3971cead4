// Stand-in for the Play Store's side of billing (no SDK class): the catalogue and the owned purchases,
// shared by the v3 billing service and the Play Billing client. Empty until a test's own call fills it.
package com.android.vending.billing;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class Store {
    public static final int OK = 0;
    public static final int USER_CANCELED = 1;
    public static final int ITEM_UNAVAILABLE = 4;
    public static final int ITEM_ALREADY_OWNED = 7;

    private static final Map<String, String> catalogue = new LinkedHashMap<>(); // productId -> details JSON
    private static final Map<String, String> owned = new LinkedHashMap<>(); // productId -> purchase data JSON
    private static boolean paying;
    private static int count;

    private Store() {
    }

    // ---- hooks: only a test or a run calls these ----

    /** Puts an in-app product into the catalogue (replacing one of the same id). */
    public static synchronized void addProduct(String productId, String title, String price, String description) {
        try {
            JSONObject json = new JSONObject()
                    .put("productId", productId)
                    .put("type", "inapp")
                    .put("title", title)
                    .put("price", price)
                    .put("description", description);
            catalogue.put(productId, json.toString());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Makes the product owned (bought earlier and not yet consumed); returns its purchase data. */
    public static synchronized String addOwned(String productId) {
        String data = owned.get(productId);
        return data != null ? data : record(productId, "");
    }

    /** Says whether the user pays on the purchase screens from now on (false at start). */
    public static synchronized void userPays(boolean pays) {
        paying = pays;
    }

    /** The purchase data of every owned purchase, in the order they were made. */
    public static synchronized List<String> owned() {
        return new ArrayList<>(owned.values());
    }

    /** Empties the catalogue and the owned purchases; the user no longer pays; numbering restarts. */
    public static synchronized void reset() {
        catalogue.clear();
        owned.clear();
        paying = false;
        count = 0;
    }

    // ---- used by the billing stand-ins ----

    /** The catalogue entry's details JSON, or null when the product is not offered as that type. */
    public static synchronized String details(String productId, String type) {
        String json = catalogue.get(productId);
        // Only in-app products are offered here; the Play Store also lists subscriptions.
        return json != null && "inapp".equals(type) ? json : null;
    }

    public static synchronized boolean isOwned(String productId) {
        return owned.containsKey(productId);
    }

    /**
     * The purchase screen's end: the response code the Play Store would give, and on OK the product
     * becomes owned. Paid only when the screen was confirmed and the user pays.
     */
    public static synchronized int buy(String productId, String developerPayload, boolean confirmed) {
        if (!confirmed || !paying) {
            return USER_CANCELED;
        }
        if (!catalogue.containsKey(productId)) {
            return ITEM_UNAVAILABLE;
        }
        if (owned.containsKey(productId)) {
            return ITEM_ALREADY_OWNED;
        }
        record(productId, developerPayload);
        return OK;
    }

    public static synchronized String purchaseData(String productId) {
        return owned.get(productId);
    }

    /** Removes the owned purchase holding the token; false when none does. */
    public static synchronized boolean consume(String purchaseToken) {
        for (Map.Entry<String, String> entry : owned.entrySet()) {
            if (purchaseToken != null && purchaseToken.equals(field(entry.getValue(), "purchaseToken"))) {
                owned.remove(entry.getKey());
                return true;
            }
        }
        return false;
    }

    /** A stand-in signature: the SHA-256 of the purchase data, in hex, marked as such. */
    public static String sign(String purchaseData) {
        // Play signs purchase data with RSA under the app's key, in Base64; this string will not
        // pass a check against that key.
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(purchaseData.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder("STAND-IN-SHA256:");
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String field(String json, String name) {
        try {
            return new JSONObject(json).optString(name, "");
        } catch (JSONException e) {
            return "";
        }
    }

    private static String record(String productId, String developerPayload) {
        int n = ++count;
        try {
            JSONObject json = new JSONObject()
                    .put("orderId", "GPA.STAND-IN-" + n)
                    .put("productId", productId)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0)
                    .put("developerPayload", developerPayload == null ? "" : developerPayload)
                    .put("purchaseToken", "stand-in-token-" + n + "-" + productId)
                    .put("quantity", 1);
            String data = json.toString();
            owned.put(productId, data);
            return data;
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
