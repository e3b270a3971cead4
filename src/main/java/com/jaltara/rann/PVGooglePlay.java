package com.jaltara.rann;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

public class PVGooglePlay implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

	// used to register and get log
	private static final String TAG = "RANN";

	private GoogleApiClient m_GoogleApiClient = null;
	private boolean m_bResolvingConnectionFailure = false;

	private String m_sID = "";
	private String m_sName = "";
	private String m_sEmail = "";
	private String m_sAccessToken = "";
	private String m_sExtra = "";

	public static final int RC_SIGN_IN = 9001;
	public static final int RC_RESOLVE_ERROR = 9002;

	private Activity m_MainActivity = null;
	private int	m_iCallbackID = 0;

	public void Init( Activity mainActivity ) {

		// 메인 액티비티
		m_MainActivity = mainActivity;

		// 구글 플레이 로그인 옵션 설정
		GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
				.requestEmail()
				.build();

		// 구글 플레이 로그인 연결 지속을 위한 세팅
		m_GoogleApiClient = new GoogleApiClient.Builder(mainActivity)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.addApi(Auth.GOOGLE_SIGN_IN_API, gso)
				.build();
	}

	public void onResult(int requestCode, int resultCode, Intent intent)
	{
		// Only RC_SIGN_IN is handled; RC_RESOLVE_ERROR results are ignored here.
		switch(requestCode)
		{
		// 구글 플레이 로그인
		case RC_SIGN_IN:
			// 로그인 결과 처리
			GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(intent);
			handleSignInResult(result);
			break;
		}
	} //

	public void Connect()
	{
		if (m_GoogleApiClient != null
				&& !m_GoogleApiClient.isConnected()
				&& !m_GoogleApiClient.isConnecting() )
		{
			m_GoogleApiClient.connect(GoogleApiClient.SIGN_IN_MODE_OPTIONAL);
		}
	}

	public void Disconnect()
	{
		if (m_GoogleApiClient != null)
		{
			if ( m_GoogleApiClient.isConnected() )
			{
				m_GoogleApiClient.disconnect();
			}
		}
	}

	/**
	 * 연결된 경우
	 * @param bundle
	 */
	@Override
	public void onConnected(@Nullable Bundle bundle) {
		// a failure being resolved is over
		m_bResolvingConnectionFailure = false;
		return;
	}

	/**
	 * 끊어진 경우 이면서, 상태가 연결중이나 연결 된 상태가 아닌 경우 다시 연결을 시도
	 * @param cause
	 */
	@Override
	public void onConnectionSuspended(int cause) {
		if (m_GoogleApiClient != null
				&& !m_GoogleApiClient.isConnecting()
				&& !m_GoogleApiClient.isConnected() )
		{
			m_GoogleApiClient.connect();
		}
	}

	/**
	 * 구글 연결 정보에 오류가 있는 경우 해당 오류를 복구 하려고 시도
	 * @param connectionResult
	 */
	@Override
	public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

		// If already in resolution, don't report another error
		if (!m_bResolvingConnectionFailure)
		{
			m_bResolvingConnectionFailure = true;

			// launch the sign-in flow if possible.
			if ( connectionResult.hasResolution() )
			{
				try
				{
					connectionResult.startResolutionForResult(m_MainActivity, RC_RESOLVE_ERROR);
				}
				catch (IntentSender.SendIntentException e)
				{
					// there was an error with the resolution intent. try again
					m_GoogleApiClient.connect();
				}
			}
			else
			{
				// nothing to resolve, so a later failure is handled again
				m_bResolvingConnectionFailure = false;
				// Sign-out happens first, so native code gets 2022 after the connection is
				// dropped.
				CallSignOut();
				PVSNS.onLoginResult(2022, m_iCallbackID, m_sID, m_sName, m_sEmail, m_sAccessToken, "", "google play connect fail");
			}
		}
	}

	public void GooglePlaySignIn(int iCallbackID) {
		m_iCallbackID = iCallbackID;
		Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(m_GoogleApiClient);
		m_MainActivity.startActivityForResult(signInIntent, RC_SIGN_IN);
	}

	public void GooglePlaySignOut(int iCallbackID)
	{
		m_sID = "";
		m_sName = "";
		m_sEmail = "";
		m_sAccessToken = "";
		m_sExtra = "";

		m_iCallbackID = iCallbackID;

		CallSignOut();
		PVSNS.onLogoutResult(1, iCallbackID);
	}

	private void CallSignOut()
	{
		// Revoking access is only tried while connected; otherwise nothing is revoked, but
		// sign-out still reports success.
		if ( (m_GoogleApiClient != null) && m_GoogleApiClient.isConnected() )
		{
			// 완전히 로그아웃
			Auth.GoogleSignInApi
					.revokeAccess(m_GoogleApiClient)
					.setResultCallback(new ResultCallback<Status>() {
						@Override
						public void onResult(@NonNull Status status) {
						}
					});
			m_GoogleApiClient.disconnect();
		}
	}

	private void handleSignInResult(GoogleSignInResult result ) {
		Log.d(TAG, "handleSignInResult:" + result.isSuccess());

		if (result.isSuccess()) {
			// Signed in successfully
			GoogleSignInAccount acct = result.getSignInAccount();

			// The ID is the email address, not an account ID, so it can be null if the email was
			// not granted.
			m_sID = acct.getEmail();
			m_sEmail = acct.getEmail();
			m_sName = acct.getDisplayName();
			// No access token comes from this sign-in, so it is always sent empty.
			m_sAccessToken = "";

			Uri PhotoURI = acct.getPhotoUrl();
			// An account without a photo sends an empty URL.
			m_sExtra = "";
			if ( PhotoURI != null )
			{
				m_sExtra = PhotoURI.toString();
			}

			PVSNS.onLoginResult(1, m_iCallbackID, m_sID, m_sName, m_sEmail, m_sAccessToken, m_sExtra, "");
		} else {
			// 12501: 사용자가 로그인을 취소한 경우
			if (result.getStatus().getStatusCode() == 12501) {
				PVSNS.onLoginResult(2022, m_iCallbackID, m_sID, m_sName, m_sEmail, m_sAccessToken, "", "");
			} else{
				PVSNS.onLoginResult(2023, m_iCallbackID, m_sID, m_sName, m_sEmail, m_sAccessToken, "", "");
			}
		}
	} // handleSignInResult

} // end of PVGooglePlay class
