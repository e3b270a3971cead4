package com.jaltara.rann;

/**
 * Native callbacks that the SNS wrappers (PVFacebook, PVGooglePlay) report their results to.
 */
public class PVSNS {
	/**
	 * Implemented in native code. Each result carries the caller's callback ID back so the native
	 * side can match it to its request.
	 */
	public static native void onLoginResult(int iResultCode, int iCallbackID, String sID, String sName, String sEmail, String sAccessToken, String sExtra, String sMessage);
	public static native void onLogoutResult(int iResultCode, int iCallbackID);
	public static native void onInviteResult(int iResultCode, int iCallbackID, String sRequestID, String sTo, String sMessage);
	public static native void onShareResult(int iResultCode, int iCallbackID, String sPostID, String sMessage);
}
