/*
 * Activity that runs one purchase. onCreate reads the market type and product code from its
 * intent, creates the matching PVPurchase back end and registers itself as its listener. The back
 * end calls onInitCompletion, which starts the purchase with BILLING_REQUEST_ID. The outcome
 * arrives either through onActivityResult or through the listener callbacks, is reported to native
 * code with onPurchaseResult, and the activity then finishes; onDestroy finalizes the back end.
 */
package com.jaltara.rann;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;

public class PVPurchaseActivity  extends Activity implements PVPurchaseListener
{
   private static final int BILLING_REQUEST_ID = 10138;

   private PVPurchase m_Purchase = null;
   private String m_sProductCode = null;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      Intent intent = getIntent();
      int iMarketType = intent.getIntExtra("market_type", PVPurchase.PV_MARKET_INVALID);
      m_sProductCode = intent.getStringExtra("product_code");

      // Fails when the market type has no back end; a PV_UNKNOWN result with no transaction is
      // reported and the activity closes at once.
      if (InitializePurchase(iMarketType) == false)
      {
         PVPurchase.onPurchaseResult(PVPurchase.PV_UNKNOWN, m_sProductCode, null);
         finish();
      }
   }
   protected void onDestroy()
   {
      if( m_Purchase != null)
         m_Purchase.Finalize();
      super.onDestroy();
      Log.d(PVPurchase.LOGTAG, "Destroy VSPuchase");
   }

   private boolean InitializePurchase(int iMarket)
   {
      m_Purchase = PVPurchase.CreatePurchase(iMarket);
      if( m_Purchase == null)
         return false;

      boolean bResult = m_Purchase.Initialize(this, this);
      return bResult;
   }

   private void PurchaseItem(String sProductCode)
   {
      // The fixed request code lets onActivityResult tell this billing result apart from other
      // activity results.
      m_Purchase.Purchase(BILLING_REQUEST_ID, sProductCode);
   }

   protected void onActivityResult(int iRequestCode, int iResultCode, Intent Data)
   {
      Log.d(PVPurchase.LOGTAG, "Activty Result");
      if (iRequestCode == BILLING_REQUEST_ID)
      {
         Log.d(PVPurchase.LOGTAG, "Billing Result");
         //결제완료
         if (iResultCode == Activity.RESULT_OK)
         {
            String sReturnData = "";
            // Data can be null even on RESULT_OK; an empty string is then reported as the
            // transaction info instead of null.
            if (Data != null)
               sReturnData = m_Purchase.GenerateTransactionInfo(Data);

            PVPurchase.onPurchaseResult(PVPurchase.PV_OK, m_sProductCode, sReturnData);
         }
         else //결제 못함
         {
            // With no result data the response code falls back to 0 before it is mapped to a PV_
            // code.
            int iResponseCode = (Data != null) ? Data.getIntExtra("RESPONSE_CODE", 0) : 0;
            int iErrorCode = m_Purchase.GetPVErrorCode(iResponseCode);

            PVPurchase.onPurchaseResult(iErrorCode, m_sProductCode, null);
         }
         finish();
      }
      else
      {
         super.onActivityResult(iRequestCode, iResultCode, Data);
      }
   }

   @Override
   public void onInitCompletion()
   {
      PurchaseItem(m_sProductCode);
   }

   @Override
   public void onNotCompletedPurchases(boolean bExistNotCompletedPurchases, ArrayList<String> aProductCode, ArrayList<String> aTransactionInfo)
   {
      // Each pending purchase is reported as PV_OK, pairing product and transaction by index; the
      // loop stops at the shorter list, and the activity stays open.
      if( bExistNotCompletedPurchases && aProductCode != null && aTransactionInfo != null)
      {
         for( int i = 0; i < aProductCode.size() && i < aTransactionInfo.size(); i++)
            PVPurchase.onPurchaseResult(PVPurchase.PV_OK, aProductCode.get(i), aTransactionInfo.get(i));
      }
   }

   @Override
   public void onPurchaseCompletion(int iResultCode, String sTransactionInfo)
   {
      PVPurchase.onPurchaseResult(iResultCode, m_sProductCode, sTransactionInfo);
      finish();
   }

   @Override
   public void onError(int iErrorCode)
   {
      PVPurchase.onPurchaseResult(iErrorCode, m_sProductCode, null);
      finish();
   }

   @Override
   public void onGetProductInfo(JSONArray jsonResult) {
   }
}
