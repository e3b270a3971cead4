// Stand-in for Google sign-in's sign-in screen: the outside Google account and a next failure are
// set only by its static hooks; no account (or the user backing out) answers 12501, cancelled.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class SignInActivity extends Activity {
    static final int SIGN_IN_CANCELLED = 12501;
    static final int INTERNAL_ERROR = 8;

    private static GoogleSignInAccount account;
    private static GoogleSignInAccount cached;
    private static int failNext;

    /** Sets the Google account on the device that the screen offers (any value may be null but id). */
    public static synchronized void setAccount(String id, String email, String name, String photoUrl, String idToken) {
        account = new GoogleSignInAccount(id, email, name, photoUrl, idToken);
    }

    /** No Google account on the device, none signed in before, no failure waiting. */
    public static synchronized void clearAccount() {
        account = null;
        cached = null;
        failNext = 0;
    }

    /** The next sign-in the user goes through fails with this status code. */
    public static synchronized void failNextSignIn(int statusCode) {
        failNext = statusCode;
    }

    /** The account set by setAccount counts as signed in before on this device (the cached account). */
    public static synchronized void cacheAccount() {
        cached = account;
    }

    /** Google's check of an id token (for the Firebase Auth stand-in): its account, or null. */
    public static synchronized GoogleSignInAccount accountForIdToken(String idToken) {
        for (GoogleSignInAccount a : new GoogleSignInAccount[]{account, cached}) {
            if (a != null && idToken != null && idToken.equals(a.idToken)) {
                return a;
            }
        }
        return null;
    }

    /** What the screen returns: the granted account, or only a failure status. */
    public static synchronized Intent answer(Intent request, boolean ok) {
        int status;
        if (!ok) {
            status = SIGN_IN_CANCELLED;
        } else if (failNext != 0) {
            status = failNext;
            failNext = 0;
        } else if (account == null) {
            status = SIGN_IN_CANCELLED;
        } else {
            status = 0;
        }
        Intent data = new Intent();
        data.putExtra("googleSignInStatus", status);
        if (status == 0) {
            // The email and the id token are given only when the request asked for them.
            GoogleSignInAccount granted = new GoogleSignInAccount(account.id,
                    request.getBooleanExtra("requestEmail", false) ? account.email : null,
                    account.displayName, account.photoUrl,
                    request.getStringExtra("serverClientId") != null ? account.idToken : null);
            granted.writeTo(data);
            cached = granted;
        }
        return data;
    }

    static Intent request(Context context, GoogleSignInOptions options) {
        Intent intent = new Intent(context, SignInActivity.class);
        intent.putExtra("requestEmail", options.requestEmail);
        intent.putExtra("serverClientId", options.serverClientId);
        return intent;
    }

    static int statusOf(Intent data) {
        return data == null ? INTERNAL_ERROR : data.getIntExtra("googleSignInStatus", INTERNAL_ERROR);
    }

    static synchronized GoogleSignInAccount lastSignedIn() {
        return cached;
    }

    static synchronized void forget() {
        cached = null;
    }
}
