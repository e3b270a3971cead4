/*
 * Drives Facebook login, logout, invites and link sharing for native code, reporting each outcome
 * to PVSNS callbacks with the caller's callback ID. The static entry points use one instance,
 * whose callback ID and cached id, name, email and token are shared by every request and
 * overwritten by the latest. Init must run first, as it stores the activity and callback manager
 * and registers the login callback. A login either shows the login screen or, with a stored token,
 * checks permissions; a completed login also checks them, and full grants lead to a profile fetch
 * reported with code 1.
 */
package com.jaltara.rann;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PVFacebook {

	// used to register and get log
	private static final String TAG = "RANN";

	// singleton
	private static PVFacebook s_Instance = null;

	/**
	 * The instance is created on first use, and Destroy, Login and Logout all reach it here, so
	 * they share one set of fields.
	 */
	public static PVFacebook GetInstance()
	{
		if ( s_Instance == null )
		{
			s_Instance = new PVFacebook();
		}
		return s_Instance;
	}

	// destroy
	public static void Destroy(){
		// If Init never ran, both trackers are still null, and the null checks in the Stop methods
		// make these calls do nothing.
		PVFacebook.GetInstance().StopAccessTokenTracking();
		PVFacebook.GetInstance().StopProfileTracking();
	}

	// Main Activity
	private Activity m_Activity = null;

	// Facebook Callback Manager
	private CallbackManager m_CallbackManager = null;

	// Tracker
	private AccessTokenTracker m_AccessTokenTracker = null;
	private ProfileTracker m_ProfileTracker = null;

	// native 콜백을 위한 멤버 변수
	private int m_iCallbackID = 0;
	/**
	 * Last known profile values, sent with every login result including failures, so a cancel can
	 * report values kept from an earlier success.
	 */
	private String m_sID = "";
	private String m_sName = "";
	private String m_sEmail = "";
	private String m_sAccessToken = "";

	public void StopAccessTokenTracking() {
		if(m_AccessTokenTracker != null)
			m_AccessTokenTracker.stopTracking();
	}

	public void StopProfileTracking() {
		if(m_ProfileTracker != null)
			m_ProfileTracker.stopTracking();
	}

	/**
	 * Facebook 을 사용하기 위한 Init
	 *
	 * @param MainActivity		main activity
	 * @param FBCallbackMgr		Callback Manager
	 */
	public void Init(Activity MainActivity, CallbackManager FBCallbackMgr)
	{
		// Invite and Share later build dialogs on this activity and register their callbacks on
		// this same callback manager.
		m_Activity = MainActivity;
		m_CallbackManager = FBCallbackMgr;

		// sdk 초기화
		FacebookSdk.sdkInitialize(m_Activity);

		// Login Manager 등록
		LoginManager.getInstance().registerCallback(
				FBCallbackMgr,
				new FacebookCallback<LoginResult>(){
					// A finished login is not reported at once: the granted permissions are
					// checked first, and only full grants lead to the profile fetch.
					@Override
					public void onSuccess(LoginResult loginResult) {
						// check fb permission for using my info
						CheckPermission(true);
					}
					@Override
					public void onCancel() {
						// Unlike onError, a cancel leaves the cached values in place, so the
						// report may carry data from a previous login.
						PVSNS.onLoginResult(2022, m_iCallbackID, m_sID, m_sName, m_sEmail, m_sAccessToken, "", "");
					}
					@Override
					public void onError(FacebookException exception) {
						Log.d(TAG, "Facebook Login Error : " + exception.toString());
						// 오류 시 로그아웃하고 로컬 로그인 정보를 초기화한다.
						LoginManager.getInstance().logOut();
						// Cleared before reporting, so the failure report carries empty id, name,
						// email and token.
						m_sID = "";
						m_sName = "";
						m_sEmail = "";
						m_sAccessToken = "";
						PVSNS.onLoginResult(2022, m_iCallbackID, m_sID, m_sName, m_sEmail, m_sAccessToken, "", "");
					}
		});

		// AccessToken Tracker (토큰 체인지 확인)
		m_AccessTokenTracker = new AccessTokenTracker(){
			// Both trackers only log changes; neither updates the cached fields nor calls native
			// code.
			@Override
			protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken){
				Log.d(TAG, "Facebook AccessToken Changed");
				Log.d(TAG, "Facebook AccessToken Tracker old : " + oldAccessToken);
				Log.d(TAG, "Facebook AccessToken Tracker cur : " + currentAccessToken);
			}
		};

		// Profile Tracker (프로파일 변화 확인)
		m_ProfileTracker = new ProfileTracker(){
			@Override
			protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
				Log.d(TAG, "Facebook Profile Changed");
				Log.d(TAG, "Facebook Profile Tracker old : " + oldProfile);
				Log.d(TAG, "Facebook Profile Tracker cur : " + currentProfile);
			}
		};
	}

	/*
	 * 로그인 화면을 보여준다.
	 */
	private void ShowLogin() {
		// The mode comes from the latest Login call: read mode asks for profile, email and
		// friends, otherwise only publish_actions is requested; the outcome returns through the
		// login callback registered in Init.
		if ( m_bNeedReadPermission ) {
			LoginManager.getInstance().logInWithReadPermissions(
					m_Activity, Arrays.asList(
							"public_profile", "email", "user_friends"));
		} else {
			LoginManager.getInstance().logInWithPublishPermissions(
					m_Activity, Arrays.asList(
							"publish_actions"));
		}
	}

	/*
	 * get permission
	 */
	private void CheckPermission(final boolean bAfterLogin) {
		// check permission
		GraphRequest CheckPermission = new GraphRequest(
				AccessToken.getCurrentAccessToken(),
				"/me/permissions/",
				null,
				HttpMethod.GET,
				new GraphRequest.Callback(){
					@Override
					public void onCompleted(GraphResponse response) {
						// 에러가 없는 경우, 권한에 따라서 처리한다.
						if( (response.getJSONObject() != null) && (response.getError() == null) ) {
							boolean bProfileGranted = false;
							boolean bFriendsGranted = false;
							boolean bEmailGranted = false;
							boolean bPublishActionGranted = false;

							try {
								JSONArray Data = response.getJSONObject().getJSONArray("data");
								// Example: in read mode with public_profile and email granted but
								// user_friends declined, the check below fails; in publish mode
								// only publish_actions counts, so read grants are ignored.
								int l = Data.length();
								for(int i = 0; i<l; i++) {
									JSONObject CurPermission = Data.getJSONObject(i);
									
									String Permission = CurPermission.get("permission").toString();
									String Status = CurPermission.get("status").toString();
									// Any status other than granted, compared without case, counts
									// as refused, and a permission absent from the list stays
									// false.
									boolean bGranted = "granted".equalsIgnoreCase(Status);
									
									// If a permission appears twice in the list, the later entry
									// decides its flag.
									if("public_profile".equalsIgnoreCase(Permission)) {
										bProfileGranted = bGranted;
									}
									else if("user_friends".equalsIgnoreCase(Permission)) {
										bFriendsGranted = bGranted;
									}
									else if("email".equalsIgnoreCase(Permission)) {
										bEmailGranted = bGranted;
									}
									else if("publish_actions".equalsIgnoreCase(Permission)) {
										bPublishActionGranted = bGranted;
									}
								}
								// check permission validation
								// read permission validation, write permission validation
								if(    (m_bNeedReadPermission && (bProfileGranted==false||bFriendsGranted==false||bEmailGranted==false))
									|| (m_bNeedReadPermission==false && bPublishActionGranted==false)) {
									// declined on the login screen just shown: reported, as asking again would repeat without end
									if ( bAfterLogin ) {
										PVSNS.onLoginResult(2022, m_iCallbackID, m_sID, m_sName, m_sEmail, m_sAccessToken, "", "");
									} else {
										// Reached only from the stored-token path, so a token
										// missing a needed grant leads to the login screen to ask
										// for it.
										ShowLogin();
									}
								}
								else {
									// login
									GetMyInfo();
								}
							} catch (JSONException e) {
								// A malformed permissions reply reports 2022 with the exception
								// text as the last argument.
								PVSNS.onLoginResult(2022, m_iCallbackID, m_sID, m_sName, m_sEmail, m_sAccessToken, "", e.toString());
								e.printStackTrace();
							}

						} else {
							// error 가 있는 경우는 로그인 화면을 보여준다.
							Log.d(TAG, "permission error : " + response.getError());
							// A failed permission query does not report to native code; the user
							// is sent through the login screen instead.
							ShowLogin();
						}
					}
		});
		// Runs asynchronously; the outcome arrives only in the callback above.
		CheckPermission.executeAsync();
	}

	/*
	 * Get my graph info
	 */
	private void GetMyInfo() {
		// graph request
		GraphRequest MyInfoRequest = GraphRequest.newMeRequest(
				AccessToken.getCurrentAccessToken(),
				new GraphRequest.GraphJSONObjectCallback() {
					@Override
					public void onCompleted( JSONObject object, GraphResponse response) {
						Log.d(TAG, "graph request response : " + response.toString());

						if( (object != null) && (response.getError() == null) ) {
							try {
								// Fields absent or null in the reply keep their earlier cached
								// values instead of being blanked.
								if( !object.isNull("email") ) {
									m_sEmail = object.getString("email");
								}
								if( !object.isNull("id") ) {
									m_sID = object.getString("id");
								}
								if( !object.isNull("name") ) {
									m_sName = object.getString("name");
								}
								// The token is read from the current access token when the reply
								// arrives, not when the request was made.
								m_sAccessToken = AccessToken.getCurrentAccessToken().getToken();

								// 콜백 호출
								PVSNS.onLoginResult(1, m_iCallbackID, m_sID, m_sName, m_sEmail, m_sAccessToken, object.toString(), "");
							}
							catch (JSONException e) {
								e.printStackTrace();
								// A JSON error can leave some cached fields already updated, and
								// those are sent with the 2022 report.
								PVSNS.onLoginResult(2022, m_iCallbackID, m_sID, m_sName, m_sEmail, m_sAccessToken, "", e.toString());
							}
						}
						else {
							// Reached when object is null or the response has an error (getError() may be null).
							Log.d(TAG, "my info error : " + response.getError());
							// Here no report is made; the login screen is shown again and its
							// result restarts the permission check.
							ShowLogin();
						}
					}
		});

		Bundle MyInfoParam = new Bundle();
		// Of these fields only id, email and name are stored; the whole reply is passed to native
		// code as a JSON string.
		MyInfoParam.putString("fields", "id, email, name, picture.type(large), quotes, first_name, last_name, birthday, gender, link, location, locale");
		MyInfoRequest.setParameters(MyInfoParam);
		MyInfoRequest.executeAsync();
	}

	/**
	 * Defaults to read mode and is replaced by each LoginImpl call before ShowLogin or
	 * CheckPermission reads it.
	 */
	private boolean m_bNeedReadPermission = true;

	/**
	 * 로그인 요청
	 */
	public static void Login(final int iCallbackID, final boolean bNeedReadPermission) {
		// Calls from other threads are posted to the main looper, because the login screen and SDK
		// requests are started from here and UI work belongs on the main thread.
		if ( Looper.getMainLooper().equals(Looper.myLooper()) )
		{
			PVFacebook.GetInstance().LoginImpl(iCallbackID, bNeedReadPermission);
		}
		else
		{
			new Handler(Looper.getMainLooper()).post(
					new Runnable() {
						@Override
						public void run() {
							PVFacebook.GetInstance().LoginImpl(iCallbackID, bNeedReadPermission);
						}
					}
			);
		}
	} // end of Login

	private void LoginImpl(int iCallbackID, boolean bNeedReadPermission) {
		// Each login replaces the stored callback ID, so results of an earlier pending request are
		// reported under the newer ID.
		m_iCallbackID = iCallbackID;
		m_bNeedReadPermission = bNeedReadPermission;

		AccessToken CurAccessToken = AccessToken.getCurrentAccessToken();
		// 로컬에 토큰이 없거나 유효기간이 끝난 경우에는 로그인 화면을 Show 하고,
		if((CurAccessToken == null) || (CurAccessToken.isExpired())) {
			ShowLogin();
		}
		// 토큰이 있는 경우에는 로그인 체크만 해준다.
		else {
			// false marks this as a check on a stored token, so missing grants reopen the login
			// screen rather than ending in a 2022 report.
			CheckPermission(false);
		}
	} // end of LoginImpl

	/**
	 * 로그아웃 요청
	 * @param iCallbackID
	 */
	public static void Logout(final int iCallbackID) {
		// Same thread handling as Login: run directly on the main thread, otherwise post there.
		if ( Looper.getMainLooper().equals(Looper.myLooper()) )
		{
			PVFacebook.GetInstance().LogoutImpl(iCallbackID);
		}
		else
		{
			new Handler(Looper.getMainLooper()).post(
					new Runnable() {
						@Override
						public void run() {
							PVFacebook.GetInstance().LogoutImpl(iCallbackID);
						}
					}
			);
		}
	} // end of Logout

	private void LogoutImpl(int iCallbackID) {
		Log.d(TAG, "Facebook Logout. callbackID " + iCallbackID);
		m_iCallbackID = iCallbackID;

		// 로그인이 안되어 있다면 종료
		if ( AccessToken.getCurrentAccessToken() == null ) {
			// 로그인 안되어 있음
			PVSNS.onLogoutResult(1, m_iCallbackID);
		}
		else {
			// 로그아웃 요청
			Log.d(TAG, "Facebook Logout complete");
			// Both branches report code 1, so a logout with no current token is also treated as
			// success.
			LoginManager.getInstance().logOut();

			// 로컬에 저장되어 있는 값을 빈 문자열로
			m_sID = "";
			m_sName  = "";
			m_sEmail = "";
			m_sAccessToken = "";
			PVSNS.onLogoutResult(1, m_iCallbackID);
		}
	} // end of LogoutImpl

	public void Invite(int iCallbackID, String message, String to) {

		// Invite shares the callback ID field with login, so a login finishing after this call
		// reports under the invite's ID.
		m_iCallbackID = iCallbackID;

		// make invite dialog
		GameRequestContent.Builder builder = new GameRequestContent.Builder().setMessage(message);

		// to 가 있는 경우에만 수신자를 지정한다.
		if (to.length() > 0) {
			// Example: "12,34" gives recipients 12 and 34; an empty string leaves recipients
			// unset, and to must not be null.
			String[] recipientsArray = to.split(",");
			builder.setRecipients(Arrays.asList(recipientsArray));
		}
		GameRequestContent content = builder.build();

		// 다이얼로그 생성
		GameRequestDialog requestDialog = new GameRequestDialog(m_Activity);

		// set callback
		requestDialog.registerCallback(
				m_CallbackManager,
				new FacebookCallback<GameRequestDialog.Result>() {
					@Override
					public void onSuccess(GameRequestDialog.Result result) {
						// successfully
						String id = result.getRequestId();
						// 대괄호와 따옴표를 제거한다.
						String resultTo = to.replaceAll("\\[", "").replaceAll("\\]","").replaceAll("\"", "");
						// Example: a to value of ["12","34"] is reported as 12,34 once brackets
						// and quotes are removed.
						PVSNS.onInviteResult(1, m_iCallbackID, id, resultTo, "");
					}

					@Override
					public void onCancel() {
						// Cancel reports 8002 and an error reports 8003 with the exception text;
						// neither passes a request ID.
						PVSNS.onInviteResult(8002, m_iCallbackID, "", "", "");
					}

					@Override
					public void onError(FacebookException error) {
						PVSNS.onInviteResult(8003, m_iCallbackID, "", "", error.toString());
					}
		});

		// show dialog
		requestDialog.show(content);
	}

	public void Share(int iCallbackID, String uri, String HashTag) {

		// When the dialog cannot be shown, the 8006 report uses the parameter directly; the stored
		// field holds the same value.
		m_iCallbackID = iCallbackID;

		// can show ?
		if (ShareDialog.canShow(ShareLinkContent.class)) {
			ShareLinkContent linkContent = new ShareLinkContent.Builder()
					.setContentUrl(Uri.parse(uri))		// web url
					.setShareHashtag(new ShareHashtag.Builder().setHashtag(HashTag).build()) // hashtag
					.build();

			ShareDialog shareDialog = new ShareDialog(m_Activity);
			shareDialog.registerCallback(
				m_CallbackManager,
				new FacebookCallback<Sharer.Result>() {
					@Override
					public void onSuccess(Sharer.Result result) {
						String postId = result.getPostId();
						// A share can succeed without a post ID, and the empty string keeps null
						// out of the native call.
						if ( null == postId )
						{
							postId = "";
						}
						PVSNS.onShareResult(1, m_iCallbackID, postId, "share success");
					}
					// Error and cancel both report 8005 and differ only in the message text.
					@Override
					public void onError(FacebookException error) {
						// error
						PVSNS.onShareResult(8005, m_iCallbackID, "", error.toString());
					}
					@Override
					public void onCancel() {
						// cancel
						PVSNS.onShareResult(8005, m_iCallbackID, "", "user cancel");
					}
			});
			shareDialog.show(linkContent);
		}
		else {
			// cannot show
			PVSNS.onShareResult(8006, iCallbackID, "", "cannot show share dialog");
		}
	}

} // end of PVFacebook class
