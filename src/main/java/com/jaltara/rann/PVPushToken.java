/*
 * Receives Firebase instance-ID token refreshes and hands the new token to native code through the
 * JNI method onGetPushTokenAD.
 */
package com.jaltara.rann;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class PVPushToken extends FirebaseInstanceIdService {
    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String sRefreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d("PV", "Refreshed token: " + sRefreshedToken);
        onGetPushTokenAD(sRefreshedToken);
    }
    /**
     * Declared native, so its body lives in the loaded native library.
     */
    public static native void onGetPushTokenAD(String sPushToken);
}
