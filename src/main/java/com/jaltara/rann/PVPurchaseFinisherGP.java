/*
 * Consumes a completed Google Play in-app purchase through the In-app Billing service.
 * FinishPurchase binds to the Play Store billing service on first use and defers the work until
 * onServiceConnected supplies the service interface; once the service is bound, later calls go
 * straight to a worker thread. The thread splits the transaction string on "|" into purchase data
 * and signature, finds that pair among the owned items, consumes the purchase by its token and
 * reports the outcome to the listener from that worker thread. Finalize unbinds and clears the
 * stored state.
 */
package com.jaltara.rann;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.StringTokenizer;

import org.json.JSONException;
import org.json.JSONObject;

public class PVPurchaseFinisherGP implements ServiceConnection
{
   private Activity m_Activity;
   private IInAppBillingService m_MarketService;
   private FinishPurchaseListener m_Listener;
   private String m_sTransactionInfo;

   /**
    * Invoked on the worker thread, not the main thread; bisSuccess is true only when the consume
    * call returned 0.
    */
   public static interface FinishPurchaseListener
   {
      public void onFinishComplete(PVPurchaseFinisherGP PVPurchaseFinisherGP, boolean bisSuccess);
   }

   public PVPurchaseFinisherGP()
   {
      m_Activity = null;
      m_MarketService = null;
      m_Listener = null;
      m_sTransactionInfo = null;
   }

   public void Finalize()
   {
      // Requires an earlier FinishPurchase, which stores the activity used to unbind.
      m_Activity.unbindService(this);

      m_Activity = null;
      m_Listener = null;
      m_sTransactionInfo = null;
   }

   public void FinishPurchase(String sTransactionInfo, Activity activity, FinishPurchaseListener listener)
   {
      m_Activity = activity;
      m_Listener = listener;

      // Cleared so that onServiceConnected starts a thread only for info stored while waiting on a
      // bind; when the service is already bound, the info goes directly to the thread.
      m_sTransactionInfo = null;
      if (m_MarketService == null)
      {
         m_sTransactionInfo = sTransactionInfo;
         Intent serviceIntent = new Intent(
               "com.android.vending.billing.InAppBillingService.BIND");
         serviceIntent.setPackage("com.android.vending");
         // Binding is asynchronous, so the consume work waits for onServiceConnected.
         m_Activity.bindService(serviceIntent, this,
               Context.BIND_AUTO_CREATE);
      }
      else
      {
         Thread thread = SpawnThread(sTransactionInfo);
         thread.start();
      }
   }

   private Thread SpawnThread(final String sTransactionInfo)
   {
      Thread thread = new Thread(new Runnable() {
         public void run() {
            boolean bSuccess = false;
            try {
               // Expects "purchaseData|signature"; a missing token throws NoSuchElementException,
               // which the outer catch turns into a failure report.
               StringTokenizer Tokenizer = new StringTokenizer(sTransactionInfo, "|");
               String sPurchaseData = Tokenizer.nextToken();
               String sSignature = Tokenizer.nextToken();

               String sPackageName = m_Activity.getPackageName();

               // API version 3, item type "inapp", and a null continuation token, so only the
               // first page of owned items is searched.
               Bundle OwnedItems = m_MarketService.getPurchases(3,
                     sPackageName, "inapp", null);
               int response = OwnedItems.getInt("RESPONSE_CODE");
               if (response == 0) {
                  Log.d(PVPurchase.LOGTAG, "[CompletionPurchase] Must handling consume");
                  ArrayList<String> PurchaseDataList = OwnedItems
                        .getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                  ArrayList<String> SignatureList = OwnedItems
                        .getStringArrayList("INAPP_DATA_SIGNATURE_LIST");

                  int iDataIdx = PurchaseDataList.indexOf(sPurchaseData);
                  int iSignIdx = SignatureList.indexOf(sSignature);
                  // Both strings must be found at the same index, so the data and signature belong
                  // to one owned purchase.
                  if (iDataIdx != -1 && iDataIdx == iSignIdx) {
                     String sToken = "";
                     try {
                        JSONObject jsonPurchaseData = new JSONObject(
                              sPurchaseData);
                        sToken = jsonPurchaseData
                              .getString("purchaseToken");
                     } catch (JSONException e) {
                        Log.d(PVPurchase.LOGTAG, "[CompletionPurchase] "
                              + e.getMessage());
                        e.printStackTrace();
                     }

                     int iResult = m_MarketService.consumePurchase(3,
                           sPackageName, sToken);
                     Log.d(PVPurchase.LOGTAG,
                           "[CompletionPurchase] consume result : "
                                 + iResult);
                     // A billing response of 0 means success.
                     if (iResult == 0) {
                        bSuccess = true;
                     }
                  }
               }

            } catch (Exception e) {
               Log.d(PVPurchase.LOGTAG, "[CompletionPurchase] " + e.getMessage());
               e.printStackTrace();
            }

            // The listener is called on every path, with bSuccess false after a failure or
            // exception.
            if( m_Listener != null) m_Listener.onFinishComplete(PVPurchaseFinisherGP.this, bSuccess);
         }
      });

      return thread;
   }

   @Override
   public void onServiceConnected(ComponentName component, IBinder service)
   {
      // Only a connection from the Play Store package supplies the billing service; other
      // connections are just logged.
      if(component.getPackageName().equals("com.android.vending"))
      {
         m_MarketService = IInAppBillingService.Stub.asInterface(service);

         if(m_sTransactionInfo != null)
         {
            Thread thread = SpawnThread(m_sTransactionInfo);
            thread.start();
         }
      }
      else
         Log.d(PVPurchase.LOGTAG, "[onServiceConnected] service's connection signal received - PackageName : "+component.getPackageName());
   }

   @Override
   public void onServiceDisconnected(ComponentName component)
   {
      // Clearing the service makes the next FinishPurchase bind again.
      if(component.getPackageName().equals("com.android.vending"))
         m_MarketService = null;
   }


}
