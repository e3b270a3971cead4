// Stand-in for Google sign-in's GoogleSignInApi (old API, Auth.GoogleSignInApi): the sign-in
// screen's intent, reading its answer, and revoking access.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

/**
 * No signOut or silentSignIn here, unlike Google's GoogleSignInApi.
 */
public class GoogleSignInApi {
    public Intent getSignInIntent(GoogleApiClient client) {
        GoogleSignInOptions options = (GoogleSignInOptions) client.getApiOptions(Auth.GOOGLE_SIGN_IN_API);
        return SignInActivity.request(client.getContext(), options != null ? options : GoogleSignInOptions.DEFAULT_SIGN_IN);
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        int statusCode = SignInActivity.statusOf(data);
        return new GoogleSignInResult(statusCode == 0 ? GoogleSignInAccount.readFrom(data) : null, new Status(statusCode));
    }

    /** Forgets the signed-in account on this device; 17 (API not connected) when not connected. */
    public PendingResult<Status> revokeAccess(GoogleApiClient client) {
        if (!client.isConnected()) {
            return new PendingResult<>(new Status(17));
        }
        SignInActivity.forget();
        return new PendingResult<>(new Status(0));
    }
}
