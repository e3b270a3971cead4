package com.jaltara.rann;

import org.json.JSONArray;

import java.util.ArrayList;

/**
 * Receives the outcomes of a PVPurchase: the store connection, a purchase, the purchases not yet
 * completed, an error code and the product information.
 */
public interface PVPurchaseListener {
	void onInitCompletion();
	void onPurchaseCompletion(int iResultCode, String sOrderID);
	/**
	 * The flag says whether any uncompleted purchase exists; the two lists carry their product
	 * codes and order IDs.
	 */
	void onNotCompletedPurchases(boolean bExistNotCompletedPurchases, ArrayList<String> aProductCode, ArrayList<String> aOrderID);
	void onError(int iErrorCode);
	void onGetProductInfo(JSONArray jsonResult);
}
