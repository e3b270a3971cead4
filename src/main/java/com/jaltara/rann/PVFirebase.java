/*
 * Manages one rewarded video ad for native code: Initialize creates the ad object and attaches
 * this instance as its listener, Reload loads an ad unless one is loaded or loading, and Show
 * plays a loaded ad or starts a reload. Listener events are sent to native onShow as FAIL,
 * RELOADED, COMPLETE or LEFT. All state is static and shared, and Initialize must run before any
 * other call.
 */
package com.jaltara.rann;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class PVFirebase implements RewardedVideoAdListener {

	public static final String LOGTAG				= "[PVFirebase_Java]";

	public static final int	FAIL						= 0;
	public static final int	RELOADED					= 1;
	public static final int	COMPLETE					= 2;
	public static final int	LEFT						= 3;

	public static PVFirebase s_pInstance = null;

	private static Context	m_pContext;
	private static RewardedVideoAd	m_pRewardAD = null;
	private static String	m_sAdmobID;
	private static boolean m_bIsForPrepare = false;
	/**
	 * Set before loadAd and cleared in the loaded and failed callbacks, so Reload calls made while
	 * a load is pending do nothing.
	 */
	private static boolean m_bIsReloading = false;

	public static PVFirebase GetInstance() {
		if (s_pInstance == null) {
			s_pInstance = new PVFirebase();
		}
		return s_pInstance;
	}

	public void Initialize(Context pContext, String sAdmobID) {
		m_pContext = pContext;
		m_sAdmobID = sAdmobID;

		m_pRewardAD = MobileAds.getRewardedVideoAdInstance(m_pContext);
		m_pRewardAD.setRewardedVideoAdListener(this);
	}

	public void Reload() {

		// The check and the load both run on the main looper, so the flag is read and set on one
		// thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (!m_pRewardAD.isLoaded() && !m_bIsReloading) {
					m_bIsReloading = true;
					m_pRewardAD.loadAd(m_sAdmobID, new AdRequest.Builder()
							.addTestDevice("3C53DBE120D643322E46E0750398F9B6")
							.addTestDevice("8E6D70B46136DF0EFAAB41CA0B72A2C7")
							.addTestDevice("7BA969E4B09F11BF949C8E538D4C11D9")
							.build());

				}
			}
		});
	}

	public void Show() {

		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				// When no ad is loaded, nothing is reported now; the reload's RELOADED or FAIL
				// reaches native code later.
				if (m_pRewardAD.isLoaded()) {
					m_pRewardAD.show();
				} else {
					Log.i(LOGTAG, "ads wasn't loaded");
					m_bIsForPrepare = false;
					Reload();
				}
			}
		});

	}

	public void Destroy() {

		m_pRewardAD.destroy(m_pContext);

	}

	public void Resume() {
		m_pRewardAD.resume(m_pContext);
	}

	public void Pause() {
		m_pRewardAD.pause(m_pContext);
	}

	@Override
	public void onRewardedVideoAdLoaded() {
		Log.i(LOGTAG, "ad loaded");
		m_bIsReloading = false;
		onShow(RELOADED);
	}

	@Override
	public void onRewardedVideoAdOpened() {
		Log.i(LOGTAG, "ad opened");

	}

	@Override
	public void onRewardedVideoStarted() {
		Log.i(LOGTAG, "ad started");

	}

	@Override
	public void onRewardedVideoAdClosed() {
		onShow(LEFT);
	}

	/**
	 * Reward and close are separate events, so one watched ad can report both COMPLETE and LEFT.
	 */
	@Override
	public void onRewarded(RewardItem rewardItem) {
		onShow(COMPLETE);
	}

	@Override
	public void onRewardedVideoAdLeftApplication() {
		Log.i(LOGTAG, "ad left application");

	}

	@Override
	public void onRewardedVideoAdFailedToLoad(int iErrorCode) {
		// Clearing the flag lets the next Reload try again after a failed load.
		m_bIsReloading = false;
		onShow(FAIL);
	}

	public static native void onShow(int iResult);

}
