// Stand-in for Google sign-in's GoogleSignIn entry point (obfuscated name
// com.google.android.gms.auth.api.signin.a_2): the client, the cached account, the screen's answer.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import f5.i_2;

public final class a_2 {
    private a_2() {
    }

    /** getClient */
    public static b_2 a(Activity activity, GoogleSignInOptions options) {
        return new b_2(activity, options);
    }

    /** getLastSignedInAccount */
    public static GoogleSignInAccount c(Context context) {
        return SignInActivity.lastSignedIn();
    }

    /** getSignedInAccountFromIntent: a task already done, failed with the screen's status code. */
    public static i_2<GoogleSignInAccount> d(Intent data) {
        int statusCode = SignInActivity.statusOf(data);
        if (statusCode != 0) {
            return i_2.forException(new e4.b_2(statusCode));
        }
        return i_2.forResult(GoogleSignInAccount.readFrom(data));
    }
}
