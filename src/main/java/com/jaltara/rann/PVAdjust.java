/*
 * Starts the Adjust SDK with an app token and either the sandbox or the production environment,
 * then registers itself for the application's activity lifecycle so that each activity resume and
 * pause reaches Adjust.onResume and Adjust.onPause. Plain events go out under the token the caller
 * passes. Revenue events always use the token stored by Initialize. One shared instance holds that
 * token for later calls.
 */
package com.jaltara.rann;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;

/**
 * Adjust attribution: starts the SDK, follows the app's activities for its sessions, and records
 * events and revenue (revenue under the revenue event token).
 */
public class PVAdjust implements Application.ActivityLifecycleCallbacks {
	/**
	 * Created on the first GetInstance call; every later call returns this same object, so the
	 * token set by Initialize is seen by all callers.
	 */
	private static PVAdjust s_Instance = null;
	private String m_sRevenueToken = "";

	public static PVAdjust GetInstance() {
		if (s_Instance == null) {
			s_Instance = new PVAdjust();
		}
		return s_Instance;
	}

	/**
	 * bIsSandbox selects Adjust's sandbox environment instead of production.
	 */
	public void Initialize(Application app, String sAppToken, String sRevenueToken, boolean bIsSandbox) {
		// Stored before the SDK starts because RecordRevenue reads it; a revenue event recorded
		// before Initialize would use whatever token this field held then.
		m_sRevenueToken = sRevenueToken;
		Adjust.onCreate(new AdjustConfig(app, sAppToken, bIsSandbox ? AdjustConfig.ENVIRONMENT_SANDBOX : AdjustConfig.ENVIRONMENT_PRODUCTION));
		// Registered only after Adjust.onCreate has its configuration, so no resume or pause is
		// forwarded by this object before the SDK is set up.
		app.registerActivityLifecycleCallbacks(this);
	}

	public void RecordEvent(String sEventToken) {
		Adjust.trackEvent(new AdjustEvent(sEventToken));
	}

	public void RecordRevenue(double dAmount, String sCurrency) {
		AdjustEvent event = new AdjustEvent(m_sRevenueToken);
		// The amount and currency travel on the event built with the revenue token, not a token
		// chosen by the caller.
		event.setRevenue(dAmount, sCurrency);
		Adjust.trackEvent(event);
	}

	@Override
	public void onActivityResumed(Activity activity) {
		Adjust.onResume();
	}

	@Override
	public void onActivityPaused(Activity activity) {
		Adjust.onPause();
	}

	/**
	 * Only resumed and paused are forwarded; this callback and the remaining ones are required by
	 * the interface and do nothing.
	 */
	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityStarted(Activity activity) {
	}

	@Override
	public void onActivityStopped(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}
}
