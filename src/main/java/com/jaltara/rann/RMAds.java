/*
 * Loads and shows one rewarded ad at a time with the Google Mobile Ads SDK and reports the outcome
 * to native code through NativeCBAdsReward: 1 if the reward was earned before dismissal, 0 if the
 * ad was dismissed without it, -1 on a load, show or timeout failure. checkAndShow starts
 * scheduleShow, which posts showAd to the UI thread and retries every 800 ms while an ad is still
 * loading. showAd starts a load when nothing is ready and shows the ad once it is LOADED. After
 * dismissal the same unit is loaded again.
 */
package com.jaltara.rann;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.util.Timer;
import java.util.TimerTask;

public class RMAds
{
	enum AdState
	{
		RM_ADS_NONE,
		RM_ADS_INIT,
		RM_ADS_LOADING,
		RM_ADS_LOADED,
		RM_ADS_LOADING_ERROR,
		RM_ADS_SHOWING,
		RM_ADS_DISMISSED
	}

	String adUnitId = "";

	/**
	 * Set to 0 by initAds and each successful load, to 1 when the reward is earned, and to -1 on
	 * failure; its value at dismissal is what native code receives.
	 */
	int rewardState = -1;
	/**
	 * Counts scheduleShow attempts; checkAndShow starts a new round only when it is 0, so a second
	 * call during polling does not start a second timer chain.
	 */
	int retryCount = 0;

	AdState state;

	/**
	 * Static, so every instance uses the activity passed to the most recent constructor, which
	 * lets the static loadAdInternal reach it.
	 */
	private static RMFrameworkActivity activity;

	public RMAds(RMFrameworkActivity activity)
	{
		RMAds.activity = activity;
	}

	public native void NativeCBAdsReward(int tag);
	private RewardedAd rewardedAd;

	public boolean initAds(final String adType)
	{
		rewardState = 0;
		state = AdState.RM_ADS_INIT;

		// A type of one character or less skips loading here; the load then starts on the first
		// show.
		if (adType.length() > 1)
		{
			loadAd(adType);
		}

		return true;
	}

	private void loadAd(final String adUnitId)
	{
		if (adUnitId.length() == 0)
		{
			return;
		}
		// A second load while one is in flight is dropped.
		if (state == AdState.RM_ADS_LOADING)
		{
			return;
		}
		state = AdState.RM_ADS_LOADING;

		RewardedAdLoadCallback callback = new RewardedAdLoadCallback()
		{
			@Override
			public void onAdFailedToLoad(LoadAdError adError)
			{
				// Results that arrive after the state has left LOADING are ignored, for example
				// after scheduleShow has timed out into LOADING_ERROR.
				if (state != AdState.RM_ADS_LOADING)
				{
					return;
				}

				RMJNIMethod.JNITrace(RMJNIMethod.RMDBG_ERROR, "[ERR] [ADS] Ad loading was failure. " + adUnitId + " " + adError.toString());
				state = AdState.RM_ADS_LOADING_ERROR;
				rewardState = -1;
				retryCount = 0;
				RMAds.this.adUnitId = "";
				rewardedAd = null;
				NativeCBAdsReward(rewardState);
			}

			@Override
			public void onAdLoaded(RewardedAd ad)
			{
				if (state != AdState.RM_ADS_LOADING)
				{
					return;
				}

				RMJNIMethod.JNITrace(RMJNIMethod.RMDBG_LOG, "[FWK] [ADS] Ad is loaded. " + adUnitId);
				rewardState = 0;
				retryCount = 0;
				RMAds.this.adUnitId = adUnitId;
				rewardedAd = ad;
				state = AdState.RM_ADS_LOADED;
			}
		};

		AdRequest adRequest = new AdRequest.Builder().build();
		// RewardedAd.load is called on the UI thread.
		activity.runOnUiThread(() -> loadAdInternal(adUnitId, adRequest, callback));
	}

	private void onUserEarnedReward(RewardItem rewardItem)
	{
		RMJNIMethod.JNITrace(RMJNIMethod.RMDBG_LOG, "[FWK] [ADS] userDidEarnReward is occurred.");
		rewardState = 1;
	}

	private static void loadAdInternal(String adUnitId, AdRequest adRequest, RewardedAdLoadCallback callback)
	{
		RewardedAd.load(activity, adUnitId, adRequest, callback);
	}

	private void showAd(final String adUnitId)
	{
		// In INIT or DISMISSED this only starts a load; a later poll from scheduleShow shows the
		// ad once it is LOADED.
		if (state == AdState.RM_ADS_INIT || state == AdState.RM_ADS_DISMISSED)
		{
			loadAd(adUnitId);
			return;
		}
		if (state != AdState.RM_ADS_LOADED)
		{
			return;
		}
		if (rewardedAd == null)
		{
			return;
		}

		state = AdState.RM_ADS_SHOWING;
		FullScreenContentCallback fullScreenContentCallback = new FullScreenContentCallback()
		{
			@Override
			public void onAdDismissedFullScreenContent()
			{
				retryCount = 0;
				state = AdState.RM_ADS_DISMISSED;
				NativeCBAdsReward(rewardState);
				// Reloads the unit just shown so the next show can start right away.
				loadAd(RMAds.this.adUnitId);
			}

			@Override
			public void onAdFailedToShowFullScreenContent(AdError adError)
			{
				RMJNIMethod.JNITrace(RMJNIMethod.RMDBG_ERROR, "[ERR] [ADS] onRewardedAdFailedToShow is occurred.");
				state = AdState.RM_ADS_LOADING_ERROR;
				rewardState = -1;
				retryCount = 0;
				NativeCBAdsReward(rewardState);
			}

			@Override
			public void onAdShowedFullScreenContent()
			{
				// A rewarded ad is shown once, so the reference is dropped as soon as it is on
				// screen.
				rewardedAd = null;
			}
		};

		rewardedAd.setFullScreenContentCallback(fullScreenContentCallback);
		rewardedAd.show(activity, this::onUserEarnedReward);
	}

	public boolean checkAndShow(final String adUnitId)
	{
		// An error, or a loaded ad for a different unit, is treated as dismissed so that the next
		// showAd loads the requested unit.
		if (state == AdState.RM_ADS_LOADING_ERROR ||
				(state == AdState.RM_ADS_LOADED && !this.adUnitId.equals(adUnitId)))
		{
			state = AdState.RM_ADS_DISMISSED;
		}
		// After the step above, a call is refused only when rewardedAd is still set and the state
		// is NONE, SHOWING, or LOADING a different unit.
		if (state != AdState.RM_ADS_INIT && state != AdState.RM_ADS_DISMISSED &&
				state != AdState.RM_ADS_LOADED &&
				(state != AdState.RM_ADS_LOADING || !this.adUnitId.equals(adUnitId)) && rewardedAd != null)
		{
			RMJNIMethod.JNITrace(RMJNIMethod.RMDBG_ERROR, "[ERR] [ADS] ADSState is not ready to show. " +  state);
			return false;
		}

		if (retryCount == 0)
		{
			scheduleShow(adUnitId);
		}

		return true;
	}

	/**
	 * scheduleShow runs on this timer's background thread for retries, while showAd and the SDK
	 * callbacks run on the UI thread.
	 */
	final Timer timer = new Timer();
	void scheduleShow(final String adUnitId)
	{
		if(state == AdState.RM_ADS_LOADING_ERROR)
		{
			return;
		}
		retryCount++;

		activity.runOnUiThread(() -> showAd(adUnitId));

		if (state == AdState.RM_ADS_INIT || state == AdState.RM_ADS_DISMISSED
				|| state == AdState.RM_ADS_LOADING)
		{
			// Call 1 schedules the first retry, and each retry that finds the ad still not ready
			// schedules another 800 ms later. Call 11, about 8 seconds after the first, reports -1
			// instead.
			if(retryCount > 10)
			{
				retryCount = 0;
				state = AdState.RM_ADS_LOADING_ERROR;
				rewardState = -1;
				NativeCBAdsReward(rewardState);
			}
			else
			{
				timer.schedule(new TimerTask()
				{
					public void run()
					{
						scheduleShow(adUnitId);
					}
				}, 800);
			}
		}
	}
}
