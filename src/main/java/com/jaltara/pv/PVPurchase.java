/*
 * Connects Google Play Billing to native code through one shared instance. init must run first: it
 * creates skuDetailsMap and the BillingClient, connects, and on a successful setup sets connected
 * and consumes any in-app purchases already owned. queryProductInfo requests details for a
 * comma-separated list of product ids, and handleSkuDetails caches the matching SkuDetails and
 * reports their JSON. purchaseProduct starts a billing flow only for ids in that cache. Purchases
 * that arrive through the listener or through queryPurchases are consumed, and native code gets
 * the receipt only once consumption succeeds.
 */
package com.jaltara.pv;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import static com.jaltara.rann.PVPurchase.PV_OK;
import static com.jaltara.rann.PVPurchase.PV_PURCHASE_ALREADY_PURCHASED;
import static com.jaltara.rann.PVPurchase.PV_PURCHASE_CANCEL;
import static com.jaltara.rann.PVPurchase.PV_PURCHASE_CONSUME_ITEM_FAIL;
import static com.jaltara.rann.PVPurchase.PV_PURCHASE_DEVELOPER_ERROR;
import static com.jaltara.rann.PVPurchase.PV_PURCHASE_FATAL_ERROR;
import static com.jaltara.rann.PVPurchase.PV_PURCHASE_INVALID_IAP_REFERENCE;
import static com.jaltara.rann.PVPurchase.PV_PURCHASE_INVALID_PAYMENT;
import static com.jaltara.rann.PVPurchase.PV_PURCHASE_INVALID_RECEIPT_PARAM;
import static com.jaltara.rann.PVPurchase.PV_PURCHASE_PAYMENT_NOT_ALLOWED;
import static com.jaltara.rann.PVPurchase.PV_PURCHASE_TIMEOUT;
import static com.jaltara.rann.PVPurchase.PV_PURCHASE_UNAVAILABLE_MARKET_SERVER;

public class PVPurchase
{
    /**
     * Held weakly, so get() returns null once the activity has been collected; it is the context
     * for building the client and for launching each billing flow.
     */
    private WeakReference<Activity> activityRef;

    static private PVPurchase instance = null;

    /**
     * Creates the shared instance lazily; the method is synchronized, so threads that call it
     * first at the same time still get one object.
     */
    static synchronized public PVPurchase getInstance()
    {
        if (instance == null)
        {
            instance = new PVPurchase();
        }
        return instance;
    }

    /**
     * Receives a result code and either a JSON array of product details or, when not connected, a
     * plain message.
     */
    public static native void onGetProductInfoResult(int resultCode, String productInfo);

    /**
     * On success productId is the purchase's sku list as text and receipt is the purchase JSON and
     * its signature joined by "|"; on failure the strings are empty or hold only the requested id.
     */
    public static native void onPurchaseProductResult(int resultCode, String productId, String receipt);

    /**
     * Becomes true only when billing setup finishes with code 0, and false on a failed setup or a
     * disconnect; queryProductInfo refuses to run while it is false.
     */
    boolean connected = false;

    private BillingClient billingClient;
    /**
     * Filled by handleSkuDetails and read by purchaseProduct and hasProduct, so only products
     * returned by a query can be bought.
     */
    private HashMap<String, SkuDetails> skuDetailsMap;

    // Maps a billing response code to the result code reported to native code
    public final int mapResponseCode(int responseCode)
    {
        // Codes not listed, such as 6, fall to the default. A result of 0 becomes PV_OK, the same
        // value handleConsumeResult reports on success.
        return switch (responseCode)
        {
            case -3 -> PV_PURCHASE_TIMEOUT;
            case -2 -> PV_PURCHASE_INVALID_RECEIPT_PARAM;
            case -1 -> PV_PURCHASE_PAYMENT_NOT_ALLOWED;
            case 0 -> PV_OK;
            case 1 -> PV_PURCHASE_CANCEL;
            case 2 -> PV_PURCHASE_UNAVAILABLE_MARKET_SERVER;
            case 3 -> PV_PURCHASE_INVALID_PAYMENT;
            case 4 -> PV_PURCHASE_INVALID_IAP_REFERENCE;
            case 5 -> PV_PURCHASE_DEVELOPER_ERROR;
            case 7 -> PV_PURCHASE_ALREADY_PURCHASED;
            case 8 -> PV_PURCHASE_CONSUME_ITEM_FAIL;
            default -> PV_PURCHASE_FATAL_ERROR;
        };
    }

    /**
     * Shortcut that maps the response code carried by a BillingResult.
     */
    public final int mapResult(BillingResult billingResult)
    {
        return mapResponseCode(billingResult.getResponseCode());
    }

    /**
     * Listener registered in init; the client calls it when a billing flow started by
     * purchaseProduct ends.
     */
    private void onPurchasesUpdated(BillingResult billingResult,
                                    List<Purchase> purchases)
    {
        // Nothing is reported here on 0. Native code hears of a purchase only after consumption
        // succeeds, and purchases whose getPurchaseState() is not 1 are skipped without any report.
        if (billingResult.getResponseCode() == 0)
        {
            // Handle successful purchase
            for (Purchase purchase : purchases)
            {
                if (purchase.getPurchaseState() == 1)
                {
                    consumePurchase(purchase);
                }
            }
        }
        else if (billingResult.getResponseCode() == 1)
        {
            // Handle purchase cancellation
            Log.d("RANN", "ResponseCode: " + billingResult.getResponseCode());
            Log.d("RANN", billingResult.toString());
            Log.d("RANN", billingResult.getDebugMessage());
            // Every non-zero code is reported with an empty product id and receipt, so native code
            // can't tell which product the result belongs to.
            onPurchaseProductResult(mapResponseCode(billingResult.getResponseCode()), "", "");
        }
        else
        {
            // Handle purchase failure
            Log.d("RANN", "ResponseCode: " + billingResult.getResponseCode());
            Log.d("RANN", billingResult.toString());
            Log.d("RANN", billingResult.getDebugMessage());
            onPurchaseProductResult(mapResponseCode(billingResult.getResponseCode()), "", "");
        }
    }

    // Call this method with the comma-separated list of product IDs
    public void queryProductInfo(String orderDatas)
    {
        // Guards the use of billingClient below; the message is sent in place of the JSON array.
        if (!connected)
        {
            onGetProductInfoResult(PV_PURCHASE_INVALID_IAP_REFERENCE, "Not Ready to Purchase API");
            return;
        }

        // The ids are not trimmed: "a,b" gives "a" and "b", but "a, b" gives "a" and " b", and the
        // second would not match any returned sku.
        final String[] orders = orderDatas.split(",");

        List<String> skuList = new ArrayList<>();
        Collections.addAll(skuList, orders);

        // The "inapp" type limits the query to one-time products, the same type queryPurchases
        // asks for.
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder().setSkusList(skuList).setType("inapp");

        billingClient.querySkuDetailsAsync(params.build(), (billingResult, skuDetailsList) -> {
            // The requested ids are passed along so the returned details can be filtered against
            // them.
            handleSkuDetails(orders, billingResult, skuDetailsList);
        });
    }

    /**
     * Always ends with exactly one onGetProductInfoResult call. Code 0 with an empty list still
     * reports PV_OK with "[]", and a non-zero code reports the mapped code with "[]".
     */
    private void handleSkuDetails(String[] identifiers,BillingResult billingResult, List<SkuDetails> skuDetailsList)
    {
        JSONArray jsonArray = new JSONArray();

        if (billingResult.getResponseCode() == 0)
        {
            if (skuDetailsList != null && !skuDetailsList.isEmpty())
            {
                try
                {
                    // The cache is cleared only when a non-empty list arrives, so a failed or
                    // empty result keeps the products from the previous query.
                    skuDetailsMap.clear();

                    for (SkuDetails skuDetails : skuDetailsList)
                    {
                        for (String identifier : identifiers)
                        {
                            // Only details whose getSku() matches a requested identifier are kept. A
                            // duplicate identifier in the request puts the same JSON object into
                            // the array twice.
                            if (identifier.equals(skuDetails.getSku()))
                            {
                                skuDetailsMap.put(skuDetails.getSku(), skuDetails);
                                // new JSONObject can throw JSONException, which the catch below
                                // handles.
                                JSONObject jsonObject = new JSONObject(skuDetails.getOriginalJson());
                                jsonArray.put(jsonObject);
                            }
                        }

                    }
                }
                catch (Exception e)
                {
                    Log.d("RANN", "[ERR] [PV] GetProductInfo" + e);
                    // By this point the map may already hold the sku whose JSON failed, while the
                    // array reported holds only the objects parsed before it.
                    onGetProductInfoResult(PV_PURCHASE_INVALID_IAP_REFERENCE, jsonArray.toString());
                    return;
                }
            }
            else
            {
                Log.d("RANN", "[ERR] [PV] SKU list is empty, check the requested iap code list.");
            }
        }
        else
        {
            Log.d("RANN", "[ERR] [PV] querySkuDetailsAsync " + billingResult.getResponseCode());
        }

        onGetProductInfoResult(mapResult(billingResult), jsonArray.toString());
    }

    /**
     * Calling this again replaces the client and empties the cache, so products must be queried
     * again.
     */
    public void init(Activity activity)
    {
        activityRef = new WeakReference<>(activity);

        skuDetailsMap = new HashMap<>();
        // Initialize BillingClient
        billingClient = BillingClient.newBuilder(activityRef.get())
                .setListener((billingResult, purchases) -> onPurchasesUpdated(billingResult, purchases))
                .enablePendingPurchases()
                .build();

        billingClient.startConnection(new BillingClientStateListener()
        {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult)
            {
                if (billingResult.getResponseCode() == 0)
                {
                    // connected is set before queryPurchases, which consumes purchases left over
                    // from earlier sessions and reports each one through onPurchaseProductResult.
                    connected = true;

                    queryPurchases();
                }
                else
                {
                    // Log the response code
                    connected = false;
                    Log.d("RANN", "[ERR] [PV] m_BillingClient.startConnection: " + billingResult.toString());
                }
            }

            @Override
            public void onBillingServiceDisconnected()
            {
                // Handle service disconnection
                connected = false;
                Log.d("RANN", "[ERR] [PV] m_BillingClient.onBillingServiceDisconnected");
            }
        });

    }

    public void purchaseProduct(String productId)
    {
        // Ids never returned by queryProductInfo fail at once with
        // PV_PURCHASE_INVALID_IAP_REFERENCE, and no billing flow is started.
        SkuDetails skuDetails = skuDetailsMap.get(productId);
        if (skuDetails == null)
        {
            onPurchaseProductResult(PV_PURCHASE_INVALID_IAP_REFERENCE, productId, "");
            return;
        }

        // Create the billing flow parameters
        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .build();

        // Launch the billing flow
        int response = billingClient.launchBillingFlow(activityRef.get(), flowParams).getResponseCode();
        if(response == 0)
        {
            return;
        }

        // A failed launch reports the mapped code with the requested id and an empty receipt.
        onPurchaseProductResult(mapResponseCode(response), productId, "");
    }

    // Queries owned in-app purchases and consumes the purchased ones
    public void queryPurchases()
    {
        // The early return happens only when billingClient is null and connected is false; once a
        // client exists, the query runs whatever connected says.
        if (billingClient == null)
        {
            if (!connected)
            {
                return;
            }
        }

        // Query for purchases
        billingClient.queryPurchasesAsync("inapp", (billingResult, purchases) -> handlePurchaseQuery(billingResult, purchases));
    }

    /**
     * True only for ids cached by the last query that returned a non-empty list.
     */
    public boolean hasProduct(String productId) {
        return skuDetailsMap.containsKey(productId);
    }

    /**
     * The response code is not checked; the handler walks whatever purchase list it is given.
     */
    private void handlePurchaseQuery(BillingResult billingResult, List<Purchase> purchases)
    {

        for (Purchase purchase : purchases)
        {
            // Purchases with an empty getSkus() are skipped before their getPurchaseState() is checked.
            if(purchase.getSkus().isEmpty())continue;
            if (purchase.getPurchaseState() == 1)
            {
               consumePurchase(purchase);
            }
        }
    }

    /**
     * Consuming a purchase lets the same one-time product be bought again. The purchase is
     * captured so its JSON and signature can be reported once the consume finishes.
     */
    void consumePurchase(Purchase purchase)
    {
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();

        billingClient.consumeAsync(consumeParams, (billingResult, outToken) -> handleConsumeResult(purchase, billingResult, outToken));
    }

    /**
     * A failed consume is only logged, so native code gets no result for that purchase. On success
     * a purchase whose skus list holds "a" is reported with the id "[a]".
     */
    private static void handleConsumeResult(Purchase purchase, BillingResult billingResult, String outToken)
    {
        // Handle consume result
        if (billingResult.getResponseCode() == 0)
        {
            // Item was successfully consumed
            String receipt = purchase.getOriginalJson() + "|" + purchase.getSignature();
            onPurchaseProductResult(PV_OK, purchase.getSkus().toString(), receipt);
        }
        else
        {
            // Error handling
            Log.d("RANN","[ERR] [PV] consumeAsync " + billingResult.getResponseCode());
        }
    }
}
