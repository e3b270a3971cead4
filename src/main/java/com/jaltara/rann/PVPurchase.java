/*
 * Abstract base for store-specific in-app purchase back ends, holding the activity and listener
 * that subclasses report to. CreatePurchase acts as the factory: it returns a PVPurchaseGP for
 * PV_MARKET_GOOGLEPLAY and null for every other market code, so callers must check for null.
 * Initialize stores the activity and listener, and Finalize clears them. The abstract methods are
 * the operations each back end supplies, and results reach native code through the static native
 * callbacks using the integer result codes defined here.
 */
package com.jaltara.rann;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;

public abstract class PVPurchase
   {
   protected PVPurchaseListener m_Listener;
   protected Activity m_Activity;

   /**
    * Market ids; PVPurchaseActivity falls back to PV_MARKET_INVALID when its intent carries no
    * market type.
    */
   public static final int PV_MARKET_INVALID         = 0;
   public static final int PV_MARKET_GOOGLEPLAY      = 1;
   public static final int PV_MARKET_APPSTORE        = 2;
   public static final int PV_MARKET_WINDOW          = 3;

   /**
    * General result codes: PV_OK marks success, and PVPurchaseActivity reports PV_UNKNOWN when no
    * back end could be created.
    */
   public static final int PV_UNKNOWN                = 0;
   public static final int PV_OK                     = 1;
   public static final int PV_INVALID_PARAM          = 2;
   public static final int PV_INVALID_SESSION        = 3;
   public static final int PV_INVALID_ENC_INFO       = 4;
   public static final int PV_INVALID_RESPONSE       = 5;
   public static final int PV_TIMEOUT                = 6;
   public static final int PV_NETWORK_IS_NOT_STABLE  = 7;

   /**
    * Purchase-specific codes start at 3001, apart from the general codes 0 to 7, so one int passed
    * to the callbacks can carry either kind.
    */
   public static final int PV_PURCHASE_ALREADY_PURCHASED			= 3001;
   public static final int PV_PURCHASE_INVALID_IAP_REFERENCE		= 3002;
   public static final int PV_PURCHASE_INVALID_RECEIPT_PARAM		= 3003;
   public static final int PV_PURCHASE_INVALID_RECEIPT_FORMAT		= 3004;
   public static final int PV_PURCHASE_INVALID_RECEIPT				= 3005;
   public static final int PV_PURCHASE_INVALID_SECRET_CODE			= 3006;
   public static final int PV_PURCHASE_UNAVAILABLE_MARKET_SERVER	= 3007;
   public static final int PV_PURCHASE_EXPIRED_SUBSCRIPTION		 = 3008;
   public static final int PV_PURCHASE_INVALID_ENVIRONMENT			= 3009;

   public static final int PV_PURCHASE_CANCEL			                  = 3010;
   public static final int PV_PURCHASE_INVALID_REF_ITEM              = 3011;
   public static final int PV_PURCHASE_NOT_ENOUGH_IAP                = 3012;
   public static final int PV_PURCHASE_INVALID_UPDATE_INVEN_URI      = 3013;

   public static final int PV_PURCHASE_UPDATE_INVEN_FAIL       = 3014;
   public static final int PV_PURCHASE_INVALID_CLIENT          = 3015;
   public static final int PV_PURCHASE_INVALID_PAYMENT         = 3016;
   public static final int PV_PURCHASE_PAYMENT_NOT_ALLOWED     = 3017;
   public static final int PV_PURCHASE_TIMEOUT                 = 3018;
   public static final int PV_PURCHASE_CONSUME_ITEM_FAIL       = 3019;
   public static final int PV_PURCHASE_DEVELOPER_ERROR         = 3020;
   public static final int PV_PURCHASE_FATAL_ERROR             = 3021;

   public static final String LOGTAG = "[PVPURCHASE_JV]";

   /**
    * Protected so that instances are made only through subclasses, as CreatePurchase does.
    */
   protected PVPurchase() {}

   public static PVPurchase CreatePurchase(int iMarket)
      {
      PVPurchase pPurchase = null;
      if( iMarket == PV_MARKET_GOOGLEPLAY)
         pPurchase = new PVPurchaseGP();

      return pPurchase;
      }

   public boolean Initialize(Activity act, PVPurchaseListener Listener)
      {
      m_Activity = act;
      m_Listener = Listener;

      // Returns true in this base version; PVPurchaseActivity treats false as a failed setup.
      return true;
      }

   public void Finalize()
      {
      m_Activity = null;
      m_Listener = null;
      }

   public abstract void GetProductInfo(ArrayList<String> ProductCodeList);
   public abstract void CheckNotCompletedPurchases();
   public abstract void Purchase(int iRequestCode, String sProductCode);
   /**
    * Turns the billing activity's result intent into the transaction string that
    * PVPurchaseActivity passes to onPurchaseResult.
    */
   public abstract String GenerateTransactionInfo(Intent data);
   /**
    * Maps a store response code to a PV_ code; PVPurchaseActivity passes the RESPONSE_CODE extra,
    * or 0 when it has no result data.
    */
   public abstract int GetPVErrorCode(int iResponseCode);

   /* Native Methods */
   public static native void onInitResult(int iResultCode);
   /**
    * These callbacks are implemented in native code through JNI, so the native library must be
    * loaded before any of them is called.
    */
   public static native void onPurchaseResult(int iResultCode, String sProductCode, String sTransactionInfo);
   public static native void onValidateProductResult(int iResultCode, String productcode, boolean bResult);
   public static native void onGetProductInfoResult(int iPVResultCode, String sInfo);
   }
