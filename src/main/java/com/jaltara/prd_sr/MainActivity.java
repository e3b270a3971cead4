/*
 * MainActivity sets up the Adjust, Facebook, Kochava, AdMob, Firebase, account and billing
 * wrappers in onCreate, then passes lifecycle calls and activity results on to them. Its inner
 * SRJNIMethod is the bridge that native code calls through. Each NTJ method decodes a byte array
 * into a string, splits it on '|' or ',' into fields, and hands them to a wrapper. onCreate must
 * install that bridge and give it the Google Play and Kochava objects before super.onCreate runs.
 * The flag m_bPVAccountGoogleSignIn is set by whichever sign-in starts and is read when the
 * RC_SIGN_IN result returns.
 */
package com.jaltara.prd_sr;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.facebook.CallbackManager;
import com.google.android.gms.ads.MobileAds;
import com.kochava.android.tracker.EventParameters;
import com.kochava.android.tracker.EventType;
import com.kochava.android.tracker.Feature;
import com.jaltara.rann.PVAccount;
import com.jaltara.rann.PVAdjust;
import com.jaltara.rann.PVFacebook;
import com.jaltara.rann.PVFirebase;
import com.jaltara.rann.PVGooglePlay;
import com.jaltara.rann.PVLocalNotification;
import com.jaltara.rann.PVPurchase;
import com.jaltara.rann.PVPurchaseActivity;
import com.jaltara.rann.PVPurchaseFinisherGP;
import com.jaltara.rann.PVPurchaseListener;
import com.jaltara.pv.PVPush;
import com.jaltara.rann.PVPushToken;
import com.jaltara.rann.RMFrameworkActivity;
import com.jaltara.rann.RMJNIMethod;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

import org.json.JSONArray;

public class MainActivity extends RMFrameworkActivity
{
	/**
	 * Tokens and id handed to the Adjust and Kochava setup in onCreate.
	 */
	static final String s_sAdjustAppToken = "YOUR_ADJUST_APP_TOKEN";
	static final String s_sAdjustRevenueToken = "YOUR_ADJUST_REVENUE_TOKEN";
	static final String s_sKochavaID = "YOUR_KOCHAVA_APP_ID";
	
	/**
	 * Created at the start of onCreate; onStart and onStop check it for null before connecting or
	 * disconnecting.
	 */
	private PVGooglePlay m_PVGooglePlay;

	private PVPush m_PVPush = new PVPush();

	/**
	 * Given to the Facebook wrapper in onCreate and fed every activity result in onActivityResult,
	 * which is how Facebook login results reach the wrapper.
	 */
	private CallbackManager m_FacebookCallbackMgr;

	// Which wrapper opened the sign-in screen (request code 9001): the newer account wrapper or Google Play.
	private boolean m_bPVAccountGoogleSignIn = false;
	
	/**
	 * The same tracker instance is also given to the bridge, which records purchase, tutorial and
	 * custom events through it.
	 */
	private Feature m_Kochava;

	static {
		// Loads the native library when the class loads, so the native side exists before any
		// bridge call arrives.
		System.loadLibrary("native_core");
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Built first because the bridge receives it a few lines below.
		m_PVGooglePlay = new PVGooglePlay();
		m_PVGooglePlay.Init(this);
		
		// Adjust 초기화
		PVAdjust.GetInstance().Initialize(getApplication(), s_sAdjustAppToken, s_sAdjustRevenueToken, true);
		
		// The bridge must be set before super.onCreate, which runs last in this method, so the base
		// activity finds the bridge already in place.
		RMJNIMethod SuperJNI = new SRJNIMethod(this);
		setJniMethod(SuperJNI);
		((SRJNIMethod)jniMethod).SetPVGooglePlay(m_PVGooglePlay);
		
		// Facebook 초기화
		m_FacebookCallbackMgr = CallbackManager.Factory.create();
		PVFacebook.GetInstance().Init(this, m_FacebookCallbackMgr);
		
		// Kochava 초기화
		HashMap<String, Object> KochavaData = new HashMap<String, Object>();
		// The map carries the app id plus a flag asking Kochava for attribution data.
		KochavaData.put(Feature.INPUTITEMS.KOCHAVA_APP_ID, s_sKochavaID);
		KochavaData.put("request_attribution", true);
		m_Kochava = new Feature(this, KochavaData);
		((SRJNIMethod)jniMethod).SetKochava(m_Kochava);
		
		// Google Admob 초기화
		String sGoogleAdmobID = "YOUR_ADMOB_AD_UNIT_ID";
		// The same id goes to both AdMob and the Firebase wrapper.
		MobileAds.initialize(this, sGoogleAdmobID);
		PVFirebase.GetInstance().Initialize(this, sGoogleAdmobID);

		// The newer bridge's account and billing wrappers
		com.jaltara.pv.PVAccount.getInstance().init(this, getString(R.string.default_web_client_id));
		com.jaltara.pv.PVPurchase.getInstance().init(this);
		
		
		// Init Base Class
		super.onCreate(savedInstanceState);

	}

	/**
	 * Firebase is released before the base class tears down, and Facebook only after it.
	 */
	@Override
	public void onDestroy() {
		// Firebase 리소스 해지 
		PVFirebase.GetInstance().Destroy();
		
		// Call parent method
		super.onDestroy();
		
		// Facebook 리소스 해지
		PVFacebook.Destroy();
	}

	@Override
	protected void onStart() {
		// Connects each time the activity becomes visible; onStop undoes this, so the connection
		// lasts only while the activity is started.
		super.onStart();
		if (m_PVGooglePlay != null) {
			m_PVGooglePlay.Connect();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (m_PVGooglePlay != null) {
			m_PVGooglePlay.Disconnect();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Firebase Resume
		PVFirebase.GetInstance().Resume();
	}
	
	@Override
	public void onPause() {
		// Pausing Firebase before super.onPause mirrors onResume, which resumes it after
		// super.onResume.
		PVFirebase.GetInstance().Pause();
		super.onPause();
		
	}

	@Override
	public void onActivityResult(int iRequestCode, int iResultCode, Intent dataIntent) {
		// Every result, whatever its request code, goes first to the base class, then to Facebook,
		// then to the newer account wrapper's callback manager if it has one.
		super.onActivityResult(iRequestCode, iResultCode, dataIntent);
		// Facebook 콜백 
		m_FacebookCallbackMgr.onActivityResult(iRequestCode, iResultCode, dataIntent);
		if (com.jaltara.pv.PVAccount.getInstance().callbackManager != null) {
			com.jaltara.pv.PVAccount.getInstance().callbackManager.onActivityResult(iRequestCode, iResultCode, dataIntent);
		}

		// Only the sign-in and error-resolution codes get more handling; other codes stop after
		// the forwarding above.
		switch (iRequestCode) {
		// Request code 9001 passes the sign-in result on to the wrapper whose sign-in opened the screen.
		case PVGooglePlay.RC_SIGN_IN:
			if (m_bPVAccountGoogleSignIn) {
				com.jaltara.pv.PVAccount.getInstance().handleGoogleSignInResult(dataIntent);
			} else {
				m_PVGooglePlay.onResult(iRequestCode, iResultCode, dataIntent);
			}
			break;
		case PVGooglePlay.RC_RESOLVE_ERROR:
			// A resolved connection error triggers a new connect; if the user cancelled, the
			// client stays disconnected.
			if (iResultCode == RESULT_OK) {
				m_PVGooglePlay.Connect();
			}
			break;
		}
	}

	public int GetOSCodeNumber() {
		// Returns the device API level, for example 21 on Lollipop.
		return android.os.Build.VERSION.SDK_INT;
	}

	private boolean IsAppInstalled(byte[] pszURI) {
		// The bytes are read as a UTF-8 package name; getPackageInfo throws NameNotFoundException
		// when that package is absent, which leaves the result false.
		String strURI = new String(pszURI, Charset.forName("UTF-8"));
		PackageManager pm = getPackageManager();
		boolean bInstall = false;
		try {
			pm.getPackageInfo(strURI, PackageManager.GET_ACTIVITIES);
			bInstall = true;
		} catch (PackageManager.NameNotFoundException e) {
		}

		return bInstall;
	}

	/**
	 * Native code reaches the Java side through this bridge. Wrapper objects live in its fields,
	 * and the outer activity's sign-in flag is shared with it.
	 */
	public class SRJNIMethod extends com.jaltara.pv.PVJNIMethod {
		private RMFrameworkActivity m_Activity;
		private PVAccount m_PVAccount;
		private PVGooglePlay m_PVGooglePlay;
		private ArrayList<String> m_aProductCode;
		/**
		 * Public and replaced on each token request.
		 */
		public PVPushToken m_PVPushToken;
		private Feature m_Kochava;

		/**
		 * 생성자 함수
		 */
		public SRJNIMethod(RMFrameworkActivity pActivity) {
			// The constructor creates the account wrapper eagerly and sets up local notifications.
			// The Google Play and Kochava fields stay null until onCreate calls the setters.
			super(pActivity);
			m_PVAccount = null;
			m_PVGooglePlay = null;
			m_aProductCode = null;
			m_PVPushToken = null;
			m_Kochava = null;

			Context AppContext = getApplicationContext();
			this.m_PVAccount = new PVAccount();
			this.m_PVAccount.Initialize(AppContext);

			// Initialize Local Notification
			boolean bSetWhiteIcon = false;
			int iNotificationIcon = 0;
			// API 21 and above use the push_sr drawable and older devices use icon; on API 19, for
			// example, R.drawable.icon is chosen.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				bSetWhiteIcon = true;
			}
			
			if (bSetWhiteIcon) {
				iNotificationIcon = R.drawable.push_sr; 
			} 
			else {
				iNotificationIcon = R.drawable.icon; 
			}

			PVLocalNotification.GetInstance().Initialize(AppContext, MainActivity.class, iNotificationIcon);
			// Also stored in the inherited notificationIconId field.
			notificationIconId = iNotificationIcon;

			m_Activity = pActivity;
		}

		/**
		 * Must be called before any Google Play sign-in or sign-out call from native code.
		 */
		public void SetPVGooglePlay(PVGooglePlay pPVGooglePlay) {
			m_PVGooglePlay = pPVGooglePlay;
		}

		/**
		 * Must be called before any Kochava event call from native code.
		 */
		public void SetKochava(Feature pKochava) {
			m_Kochava = pKochava;
		}

		/**
		 * The parameter is a decimal market number, and only Google Play goes on. Once the
		 * purchase object finishes initializing, it asks for unfinished purchases and reports each
		 * code/order pair as PV_OK, then finalizes itself.
		 */
		public void NTJPVPurchaseCheckNotConsumed(byte[] pszParam) {
			String sParam = new String(pszParam);
			final int iMarket = Integer.parseInt(sParam);

			switch (iMarket) {
				case PVPurchase.PV_MARKET_GOOGLEPLAY:
					break;
				default: {
					Log.d("[PVPGetProductInfo]", "this market is not supported. market:" + iMarket);
					return;
				}
			}

			final PVPurchase purchase = PVPurchase.CreatePurchase(iMarket);
			purchase.Initialize(this.m_Activity, new PVPurchaseListener() {
				@Override
				public void onInitCompletion() {
					purchase.CheckNotCompletedPurchases();
				}

				@Override
				public void onPurchaseCompletion(int iResultCode, String sOrderID) {

				}

				@Override
				public void onNotCompletedPurchases(boolean bExistNotCompletedPurchases, ArrayList<String> aProductCode, ArrayList<String> aOrderID) {
					if (bExistNotCompletedPurchases && aProductCode != null && aOrderID != null) {
						// Pairs stop at the shorter list, so three codes and two orders give two
						// reports.
						for (int i = 0; i < aProductCode.size() && i < aOrderID.size(); ++i) {
							PVPurchase.onPurchaseResult(PVPurchase.PV_OK, aProductCode.get(i), aOrderID.get(i));
						}
					}

					purchase.Finalize();
				}

				@Override
				public void onError(int iErrorCode) {

				}

				@Override
				public void onGetProductInfo(JSONArray jsonResult) {

				}
			});
		}

		/**
		 * The parameter is "codes|market", split at the last '|'. For example, "a,,b|1" gives
		 * codes "a" and "b" and market 1, because the empty token is dropped. Without any '|',
		 * lastIndexOf returns -1 and substring throws StringIndexOutOfBoundsException.
		 */
		public void NTJPVPurchaseGetProductInfo(byte[] pszParam) {
			String sTemp = new String(pszParam);
			int iIndex = sTemp.lastIndexOf('|');
			String sProductCode = sTemp.substring(0, iIndex);
			final int iMarket = Integer.parseInt(sTemp.substring(iIndex + 1));

			Log.d("MAIN", "PVPGetProductInfo Start");

			switch (iMarket) {
				case PVPurchase.PV_MARKET_GOOGLEPLAY: {
						break;
					}
					default: {
						Log.d("[PVPGetProductInfo]", "this market is not supported. market:" + iMarket);
						return;
					}
			}

			StringTokenizer tokenizer = new StringTokenizer(sProductCode, ",");

			if (m_aProductCode != null) {
				m_aProductCode.clear();
			}

			m_aProductCode = new ArrayList<String>();
			while (tokenizer.hasMoreTokens()) {
				sProductCode = tokenizer.nextToken();
				if (sProductCode.length() > 0) {
					m_aProductCode.add(sProductCode);
				}
			}

			// Setup runs on a new thread. Results come back through onGetProductInfoResult: PV_OK
			// with the JSON text, the listener's error code with null, or PV_UNKNOWN with null if
			// setup throws.
			Thread PurchaseThread = new Thread (new Runnable () {
				@Override
				public void run() {
					try {
						final PVPurchase purchase = PVPurchase.CreatePurchase(iMarket);
						purchase.Initialize(m_Activity, new PVPurchaseListener() {
							@Override
							public void onInitCompletion() {
								purchase.GetProductInfo(m_aProductCode);
							}

							@Override
							public void onPurchaseCompletion(int iResultCode, String sOrderID) {

							}

							@Override
							public void onNotCompletedPurchases(boolean bExistNotCompletedPurchases, ArrayList<String> aProductCode, ArrayList<String> aOrderID) {

							}

							@Override
							public void onError(int iErrorCode) {
								PVPurchase.onGetProductInfoResult(iErrorCode, null);
							}

							@Override
							public void onGetProductInfo(JSONArray jsonResult) {
								PVPurchase.onGetProductInfoResult(PVPurchase.PV_OK, jsonResult.toString());
							}
						});
					} catch (Exception e) {
						PVPurchase.onGetProductInfoResult(PVPurchase.PV_UNKNOWN, null);
					}
				}
			});
			if (PurchaseThread.getState() == Thread.State.NEW) {
				PurchaseThread.start();
			}

			Log.d("MAIN", "PVPGetProductInfo End");
		}

		/**
		 * Uses the same "code|market" format. It launches PVPurchaseActivity with market_type and
		 * product_code extras; the result flows through that activity, not this method.
		 */
		public void NTJPVPurchaseIAP(byte[] pszParam) {
			String sTemp = new String(pszParam);
			int iIndex = sTemp.lastIndexOf('|');
			String sProductCode = sTemp.substring(0, iIndex);
			int iMarket = Integer.parseInt(sTemp.substring(iIndex + 1));

			switch (iMarket) {
				case PVPurchase.PV_MARKET_GOOGLEPLAY:
					break;
				default: {
					Log.d("[PVPPurchase]", "this market is not supported. market:" + iMarket);
					return;
				}
			}

			final Intent intent = new Intent(m_Activity, PVPurchaseActivity.class);

			intent.putExtra("market_type", iMarket);
			intent.putExtra("product_code", sProductCode);

			// Posting to the main looper makes startActivity run on the UI thread even when native
			// code calls from another thread.
			final Handler handler = new Handler(Looper.getMainLooper());
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					startActivity(intent);
				}
			}, 1);
		}

		/**
		 * The parameter is "orderId|market". The Google Play finisher finalizes itself in its
		 * callback whether bSuccess is true or false.
		 */
		public void NTJPVPurchaseFinish(byte[] pszParam) {
			final String sTemp = new String(pszParam);
			int iIndex = sTemp.lastIndexOf('|');
			String sOrderID = sTemp.substring(0, iIndex);
			int iMarket = Integer.parseInt(sTemp.substring(iIndex + 1));

			switch (iMarket) {
				case PVPurchase.PV_MARKET_GOOGLEPLAY: {
					PVPurchaseFinisherGP PurchaseFinisher = new PVPurchaseFinisherGP();
					PurchaseFinisher.FinishPurchase(sOrderID, this.m_Activity, new PVPurchaseFinisherGP.FinishPurchaseListener() {
						@Override
						public void onFinishComplete(PVPurchaseFinisherGP finisher, boolean bSuccess) {
							finisher.Finalize();
						}
					});
				}
				break;

				default:
					Log.d("[PVPPurchase]", "this market is not supported. market:" + iMarket);
			}
		}

		public void NTJPVAccountLoadDeviceID(byte[] pszParam) {
			// Recreates the account wrapper if it has been cleared, so LoadDeviceID always has an
			// instance.
			if (m_PVAccount == null) {
				m_PVAccount = new PVAccount();
				m_PVAccount.Initialize(getApplicationContext());
			}

			m_PVAccount.LoadDeviceID();
		}

		public void NTJPVAccountClearWebCookies(byte[] pszParam) {

			// API 21 and above remove cookies asynchronously and flush. Older versions wrap the
			// removal in CookieSyncManager start, stop and sync so the change reaches storage.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				ClearCookies21();
			}
			else {
				Log.d("RANN", "Using ClearCookies code for API <" + String.valueOf(Build.VERSION_CODES.LOLLIPOP));

				CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(m_Activity);

				cookieSyncMngr.startSync();

				CookieManager cookieManager = CookieManager.getInstance();
				cookieManager.removeAllCookie();
				cookieManager.removeSessionCookie();

				cookieSyncMngr.stopSync();
				cookieSyncMngr.sync();
			}
		} // End of NTJPVAccountClearWebCookies

		@SuppressLint("NewApi")
		private void ClearCookies21()
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				Log.d("RANN", "Using ClearCookies code for API >=" + String.valueOf(Build.VERSION_CODES.LOLLIPOP));
				CookieManager.getInstance().removeAllCookies(null);
				CookieManager.getInstance().flush();
			}
		} // End of ClearCookies21

		/**
		 * The parameter is a decimal callback id. Clearing the flag first routes the RC_SIGN_IN
		 * result to PVGooglePlay.
		 */
		public void NTJPVSNSGooglePlaySignIn(byte[] pszParam) {
			String sCallbackID = new String(pszParam);

			int iCallbackID = Integer.parseInt(sCallbackID);

			m_bPVAccountGoogleSignIn = false;
			m_PVGooglePlay.GooglePlaySignIn(iCallbackID);
		}

		@Override
		public void GoogleSignIn(byte[] data) {
			// Setting the flag before delegating routes the RC_SIGN_IN result to the newer account
			// wrapper.
			m_bPVAccountGoogleSignIn = true;
			super.GoogleSignIn(data);
		}

		public void NTJPVSNSGooglePlaySignOut(byte[] pszParam) {
			String sCallbackID = new String(pszParam);

			int iCallbackID = Integer.parseInt(sCallbackID);

			m_PVGooglePlay.GooglePlaySignOut(iCallbackID);
		}

		public void NTJPVSNSFacebookLogin(byte[] pszParam) {
			String s = new String(pszParam);
			// The callback id is the first field before '|'. Login is always called with true.
			String[] sList = s.split("\\|");
			int iCallbackID = Integer.parseInt(sList[0]);
			Integer.parseInt(sList[1]);
			PVFacebook.Login(iCallbackID, true);
		}

		public void NTJPVSNSFacebookLogout(byte[] pszParam) {
			String sCallbackID = new String(pszParam);

			int iCallbackID = Integer.parseInt(sCallbackID);

			PVFacebook.Logout(iCallbackID);
		}

		public void NTJPVSNSFacebookInvite(byte[] pszParam) {
			// Fields in order: callback id, message, invited id.
			String[] sList = new String(pszParam).split("\\|");
			String strCallbackID = sList[0];
			String strMessage = sList[1];
			String strInvitedID = sList[2];

			Log.d("MAIN", "Facebook Invite. message: " + strMessage);

			int iCallbackID = Integer.parseInt(strCallbackID);

			PVFacebook.GetInstance().Invite(iCallbackID, strMessage, strInvitedID);
		}

		public void NTJPVSNSFacebookShare(byte[] pszParam) {
			// The field order differs from invite, with the callback id last: image path, message,
			// callback id.
			String[] sList = new String(pszParam).split("\\|");
			String strImagePath = sList[0];
			String strMessage = sList[1];
			int iCallbackID = Integer.parseInt(sList[2]);

			PVFacebook.GetInstance().Share(iCallbackID, strImagePath, strMessage);
		}

		public void NTJPVPushRequestToken(byte[] pszParam) {
			// Each request replaces the previous token object with a fresh one and triggers a
			// refresh.
			m_PVPushToken = new PVPushToken();
			m_PVPushToken.onTokenRefresh();
		}

		public void NTJPVLocalNotificationPush(byte[] pszParam) {
			// Fields in order: key, integer time, title, message. split drops trailing empty
			// strings, so an empty message leaves three elements and sList[3] throws
			// ArrayIndexOutOfBoundsException.
			String[] sList = new String(pszParam).split("\\|");
			String strKey = sList[0];
			int iTime = Integer.parseInt(sList[1]);
			String strTitle = sList[2];
			String strMessage = sList[3];

			Log.d("[NTJPVLocalNotiPush]", "NTJPVLocalNotificationPush" + strKey + strTitle + strMessage);

			PVLocalNotification.GetInstance().Push(strKey, iTime, strTitle, strMessage);
		}

		public void NTJPVLocalNotificationPop(byte[] pszParam) {
			String[] sList = new String(pszParam).split("\\|");
			// Only the first field, the key, is used; any other fields are ignored.
			String key = sList[0];


			PVLocalNotification.GetInstance().Pop(key);
		}

		public void NTJPVLocalNotificationClear(byte[] pszParam) {
			// Takes no parameters.
			PVLocalNotification.GetInstance().Clear();
		}

		public void NTJPVTrackerKochavaRecordEventPurchase(byte[] pszParam) {
			// 넘어 온 데이터를 분석한다.
			String[] sList = new String(pszParam).split("\\|");
			String strIAPCode = sList[0];
			float dPrice = Float.parseFloat(sList[1]);
			int iQuantity = Integer.parseInt(sList[2]);

			EventParameters eventParameters = new EventParameters(EventType.Purchase);
			eventParameters.name(strIAPCode);
			eventParameters.price(dPrice);
			eventParameters.quantity(iQuantity);

			m_Kochava.eventStandard(eventParameters);
		}

		public void NTJPVTrackerKochavaRecordEventTutoComplete(byte[] pszParam) {
			EventParameters eventParameters = new EventParameters(EventType.TutorialComplete);
			m_Kochava.eventStandard(eventParameters);

		}

		public void NTJPVTrackerRecordEventCustom(byte[] pszParam) {
			// 넘어 온 데이터를 분석한다.
			String[] sList = new String(pszParam).split("\\|");
			String strEvent = sList[0];
			String strValues = sList[1];

			m_Kochava.event(strEvent, strValues);
		}
		
		public void NTJPVFirebaseReload(byte[] pszParam) {
			PVFirebase.GetInstance().Reload();
		}
		
		public void NTJPVFirebaseShow(byte[] pszParam) {
			PVFirebase.GetInstance().Show();
		}
		
		/**
		 * The whole parameter is the Adjust event token.
		 */
		public void NTJPVAdjustRecordEvent(byte[] pszParam) {
			String strEventToken = new String(pszParam);
			PVAdjust.GetInstance().RecordEvent(strEventToken);
		}
		
		public void NTJPVAdjustRecordRevenue(byte[] pszParam) {
			// 넘어 온 데이터를 분석한다.
			String[] sList = new String(pszParam).split("\\|");
			float dAmount = Float.parseFloat(sList[0]);
			
			// 데이터가 2개 이상 온 경우는 통화까지 전달 된 경우이다.
			if (sList.length > 1)
			{
				String strCurrency = sList[1];
				PVAdjust.GetInstance().RecordRevenue(dAmount, strCurrency);
			}
			else // 1개 이하면 통화코드는 없는 경우이다.
			{
				PVAdjust.GetInstance().RecordRevenue(dAmount, "");
		
			}
		}
		
	};
};
