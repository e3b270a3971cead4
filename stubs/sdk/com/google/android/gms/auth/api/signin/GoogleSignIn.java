// Stand-in for Google sign-in's GoogleSignIn entry point: the client, the cached account, the
// screen's answer.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {
    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return SignInActivity.lastSignedIn();
    }

    /** A task already done, failed with the screen's status code. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        int statusCode = SignInActivity.statusOf(data);
        if (statusCode != 0) {
            return Task.forException(new ApiException(statusCode));
        }
        return Task.forResult(GoogleSignInAccount.readFrom(data));
    }
}
