/*
 * Implements the PVPurchase store interface on top of the in-app billing service of the
 * com.android.vending package, which it reaches through an AIDL binder. Initialize starts an
 * asynchronous bind. onServiceConnected stores the binder in m_MarketService and signals
 * onInitCompletion, and only after that can CheckNotCompletedPurchases, Purchase and
 * GetProductInfo reach the store. Owned items and finished purchases go to the listener as
 * transaction strings: purchase data and signature joined by "|", built the same way on every
 * path. Billing response codes are turned into PV error codes by GetPVErrorCode.
 */
package com.jaltara.rann;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PVPurchaseGP extends PVPurchase implements ServiceConnection {
    /**
     * Set only by onServiceConnected and cleared by onServiceDisconnected, so it is null before
     * the bind completes and after the market disconnects.
     */
    private IInAppBillingService	m_MarketService = null;
    /**
     * Holds the caller's own list for the GetProductInfo worker thread. That thread removes
     * entries until the list is empty, so the caller's list ends up empty.
     */
    private ArrayList<String>		m_aProductCode; 	// used only temporarily.
    
    // OVERRIDED METHODS

    @Override
    public boolean Initialize(Activity activity, PVPurchaseListener listener) {
        if (super.Initialize(activity, listener) == false) {
            return false;
        }
        // bindService returns before the connection exists, so true here only means the bind was
        // started; the store is usable once the listener gets onInitCompletion.
        BindMarket();
        return true;
    }

    @Override
    public void CheckNotCompletedPurchases()
    {
		try {
			// Asks for owned in-app items with billing API version 3 and no continuation token. A
			// null m_MarketService throws here, lands in the generic catch and ends in a failure
			// report.
			Bundle NonConsumedLists = m_MarketService.getPurchases(3, m_Activity.getPackageName(), "inapp", null);
			int iResponseCode = NonConsumedLists.getInt("RESPONSE_CODE");
			if (iResponseCode == 0){
				Log.d("[PVPURCHASE_JV]", "[Purchase][CheckNonConsumedPurchases] there are not-consumed purchases.");
				ArrayList<String> ProductList = NonConsumedLists.getStringArrayList("INAPP_PURCHASE_ITEM_LIST"); 		//Item Array : ProductID
				ArrayList<String> PurchaseDataList = NonConsumedLists.getStringArrayList("INAPP_PURCHASE_DATA_LIST");	//PurchaseData Array
				ArrayList<String> SignatureList = NonConsumedLists.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");		//Signature Array
				ArrayList<String> TransactionInfoList = null;
				// With no owned items the info list stays null and is passed on as null, next to
				// the empty product list.
				if(!ProductList.isEmpty()){
					TransactionInfoList = new ArrayList<>();
				}
				// The three service lists are read at the same index, so entry i of each describes
				// one purchase; for example, two owned items give two "data|signature" strings in
				// product order.
				for(int iIndex = 0; iIndex < ProductList.size(); iIndex++){
					String sProductCode = ProductList.get(iIndex);
					String sPurchaseData = PurchaseDataList.get(iIndex);
					String sSignature = SignatureList.get(iIndex);
					TransactionInfoList.add(sPurchaseData+"|"+sSignature);
					Log.d("[PVPURCHASE_JV]", "[Purchase]" + "[CheckNotConsumedPurchases] " + (iIndex + 1) + ". productCode:"+sProductCode);		
				}
				m_Listener.onNotCompletedPurchases(true, ProductList, TransactionInfoList);
				return;
			}
		} catch (RemoteException e) {
			Log.d("[PVPURCHASE_JV]", "[Purchase]" + "[CheckNotConsumedPurchases] "+e.getMessage());
			e.printStackTrace();
		} catch (Exception e) {
			Log.d("[PVPURCHASE_JV]", "[Purchase]" + "[CheckNotConsumedPurchases] "+e.getMessage());
			e.printStackTrace();
		}
        // Reached on a non-zero response code or any exception; the success report returns above.
        m_Listener.onNotCompletedPurchases(false, null, null);
    }

    @Override
    public void Finalize() {
        UnBindMarket();
        super.Finalize();
    }

    
    @Override
    public void Purchase(int iRequestID, String sProductCode)
    {
		// Covers both the case before the bind completes and the case after onServiceDisconnected.
		if(m_MarketService == null){
			Log.d("[PVPURCHASE_JV]", "[Purchase] Invalid market service");
			m_Listener.onError(PV_PURCHASE_FATAL_ERROR);
			return;
		}
		
		try {
			String sPackagetName = m_Activity.getPackageName();
			Log.d("[PVPURCHASE_JV]", "package name : "+sPackagetName+", product code : "+sProductCode);
			boolean bNotConsumedBefore = false;
			Bundle NonConsumedLists = m_MarketService.getPurchases(3, sPackagetName, "inapp", null);
			int iResponseCode = NonConsumedLists.getInt("RESPONSE_CODE");
			// An owned, unconsumed copy of the same code goes to the listener as a completed
			// purchase instead of a new buy flow being opened, so its receipt goes on to
			// verification.
			if (iResponseCode == 0){
				Log.d("[PVPURCHASE_JV]", "[Purchase] Must handling consume");
				ArrayList<String> ProductList = NonConsumedLists.getStringArrayList("INAPP_PURCHASE_ITEM_LIST"); //Item Array : ProductID
				ArrayList<String> PurchaseDataList = NonConsumedLists.getStringArrayList("INAPP_PURCHASE_DATA_LIST");	//PurchaseData Array
				ArrayList<String> SignatureList = NonConsumedLists.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");	//Signature Array
				// indexOf gives -1 when the code is not among the owned items, and
				// bNotConsumedBefore then stays false so the buy intent is requested.
				int iIndex = ProductList.indexOf(sProductCode);
				Log.d("[PVPURCHASE_JV]", "iIndex:"+iIndex);
				if(iIndex != -1){
					String sPurchaseData = PurchaseDataList.get(iIndex);
					String sSignature = SignatureList.get(iIndex);
					String sTransactionInfo = sPurchaseData+"|"+sSignature;
					Log.d("[PVPURCHASE_JV]", "not consumed purchase detected, toss and progress receipt verification.");
					m_Listener.onPurchaseCompletion(1, sTransactionInfo);
					bNotConsumedBefore = true;
				}
			}
			
			if(!bNotConsumedBefore){
				// The response code of this bundle is not read; a missing BUY_INTENT is what leads
				// to the fatal-error branch below.
				Bundle buyIntentBundle = m_MarketService.getBuyIntent(3, sPackagetName, sProductCode, "inapp", "this_string_has_no_meaning");
				PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
				if(pendingIntent != null){
					Log.d("[PVPURCHASE_JV]", "[Purchase] purchase success");
					// Opens the store's purchase screen. Its result comes back to the activity's
					// onActivityResult under iRequestID, and that result Intent carries the extras
					// GenerateTransactionInfo reads.
					m_Activity.startIntentSenderForResult(pendingIntent.getIntentSender(),
							iRequestID, new Intent(),
							Integer.valueOf(0), Integer.valueOf(0),
							Integer.valueOf(0));
				}else{
					Log.d("[PVPURCHASE_JV]", "[Purchase] pendingIntent null");
					m_Listener.onError(PV_PURCHASE_FATAL_ERROR);
				}
			}
		}catch(IntentSender.SendIntentException e){
			Log.d("[PVPURCHASE_JV]", "[Purchase] "+e.getMessage());	
			e.printStackTrace();
			m_Listener.onError(PV_PURCHASE_FATAL_ERROR);
		}catch(RemoteException e){
			Log.d("[PVPURCHASE_JV]", "[Purchase] "+e.getMessage());	
			e.printStackTrace();
			m_Listener.onError(PV_PURCHASE_FATAL_ERROR);
		}
    }

    @Override
    public String GenerateTransactionInfo(Intent data) {
        // Builds the same "data|signature" form as the owned-item paths, here from the purchase
        // result's extras.
        String sPurchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");				//Transaction Data
        String sDataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");		//Signature Info
        return sPurchaseData+"|"+sDataSignature;
    }

    @Override
    public int GetPVErrorCode(int iMarketErrorCode) {
        int iPVErrorCode = PV_UNKNOWN;
        // Values 0 to 8 are the billing response codes named in the comments; any other value maps
        // to PV_UNKNOWN.
        switch(iMarketErrorCode){
		case 0://BILLING_RESPONSE_RESULT_OK
			iPVErrorCode = PV_OK;
			break;
		case 1://BILLING_RESPONSE_RESULT_USER_CANCELED
			iPVErrorCode = PV_PURCHASE_CANCEL;
			break;
		case 2://BILLING_RESPONSE_RESULT_SERVICE_UNAVAILABLE
			iPVErrorCode = PV_NETWORK_IS_NOT_STABLE;
			break;
		case 3://BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE
			iPVErrorCode = PV_PURCHASE_INVALID_ENVIRONMENT;
			break;
		case 4://BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE
			iPVErrorCode = PV_PURCHASE_INVALID_REF_ITEM;
			break;
		case 5://BILLING_RESPONSE_RESULT_DEVELOPER_ERROR
			iPVErrorCode = PV_PURCHASE_DEVELOPER_ERROR;
			break;
		case 6://BILLING_RESPONSE_RESULT_ERROR
			iPVErrorCode = PV_PURCHASE_FATAL_ERROR;
			break;
		case 7://BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED
			iPVErrorCode = PV_PURCHASE_ALREADY_PURCHASED;
			break;
		case 8://BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED
			iPVErrorCode = PV_PURCHASE_CONSUME_ITEM_FAIL;
			break;
			
		default://unlisted response codes
			iPVErrorCode = PV_UNKNOWN;
			break;
        }
        return iPVErrorCode;
    }
    
    
    // SPECIFIC METHODS
    private void BindMarket() {
    	// The explicit package limits the bind to the store's own billing service rather than any
    	// app that answers this action.
    	Intent ServiceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND"); 
    	ServiceIntent.setPackage("com.android.vending"); 	//bind the single market package only
    	m_Activity.bindService(ServiceIntent, this, Context.BIND_AUTO_CREATE);
    }

    private void UnBindMarket() {
    	// Pairs with the bindService call in BindMarket, using the same connection object.
    	m_Activity.unbindService(this);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
    	// Connections from any other package are only logged, so m_MarketService can come only
    	// from com.android.vending.
    	if( name.getPackageName().equals("com.android.vending") == false ) {
    		Log.d("[PVPURCHASE_JV]", "[onServiceConnected] service's connection signal received - PackageName : "+name.getPackageName());
    	}else{
			m_MarketService = IInAppBillingService.Stub.asInterface(service);
			m_Listener.onInitCompletion();
		}
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    	if( name.getPackageName().equals("com.android.vending") == true ) {
    		// Clearing the binder makes Purchase report PV_PURCHASE_FATAL_ERROR until the service
    		// connects again.
    		m_MarketService = null;
    	}
    }
    
    @Override 
    public void GetProductInfo(ArrayList<String> aProductCode) {
    	// Post it to the new thread.
    	m_aProductCode = aProductCode;
    	// The billing calls block, so product queries run on a new thread, and every listener
    	// callback below arrives on that thread rather than the UI thread.
    	new Thread(new Runnable() {
    		@Override
    		public void run() {
    			try{
	    			final JSONArray json_result = new JSONArray();
	    			// Queries the codes in batches of at most 19; for example, 45 codes go as 19,
	    			// 19 and 7. removeAll also drops later duplicates of a batched code, so each
	    			// code is queried once.
	    			while (m_aProductCode.size() > 0){
	    				ArrayList<String> ProductSubList =
	    						new ArrayList<>(m_aProductCode.subList(0, Math.min(19, m_aProductCode.size())));
	    				m_aProductCode.removeAll(ProductSubList);
	
	    				Bundle querySkus = new Bundle();
	    				querySkus.putStringArrayList("ITEM_ID_LIST", ProductSubList); 
	    				Bundle skuDetails = m_MarketService.getSkuDetails(3, m_Activity.getPackageName(), "inapp", querySkus); 
	
	    				int response = skuDetails.getInt("RESPONSE_CODE");
	    				int iError = GetPVErrorCode(response);
	    				// A mapped result of 1 counts as success. A failed batch is reported
	    				// through onError, and the loop goes on with the next batch.
	    				if(iError == 1) {	// success
	    					ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");
	    					for (String thisResponse : responseList ) { 
	    						JSONObject object = new JSONObject(thisResponse);
	    						json_result.put(object);
	    					} 
	    				} else {
	    					Log.d("[PVPURCHASE_JV]", "[PVPurchaseGP] GetProductInfo response code error:"+response);
	    					m_Listener.onError(iError);
	    				}
	    			}
    				// Called once after all batches, with the details from every successful batch,
    				// even when some batches reported errors.
    				m_Listener.onGetProductInfo(json_result);
    			}catch(Exception e) {
    				Log.d("[PVPURCHASE_JV]", "[PVPurchaseGP] GetProductInfo exception:"+e);
    				// Any exception, including a JSON parse failure or a null service, means
    				// onGetProductInfo is never called.
    				m_Listener.onError(PV_PURCHASE_UNAVAILABLE_MARKET_SERVER);
    			}
    		}
    	}).start();
    }
}
