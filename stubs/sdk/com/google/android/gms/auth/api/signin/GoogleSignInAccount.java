// Stand-in for Google sign-in's GoogleSignInAccount: the account the sign-in screen granted
// (carried in the screen's result data as extras).
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.net.Uri;

public class GoogleSignInAccount {
    final String id;
    final String email;
    final String displayName;
    final String photoUrl;
    final String idToken;

    GoogleSignInAccount(String id, String email, String displayName, String photoUrl, String idToken) {
        this.id = id;
        this.email = email;
        this.displayName = displayName;
        this.photoUrl = photoUrl;
        this.idToken = idToken;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Uri getPhotoUrl() {
        return photoUrl == null ? null : Uri.parse(photoUrl);
    }

    public String getIdToken() {
        return idToken;
    }

    /**
     * The account travels as plain string extras here, not as the Parcelable object that Google's
     * class is.
     */
    void writeTo(Intent data) {
        data.putExtra("googleSignInAccount.id", id);
        data.putExtra("googleSignInAccount.email", email);
        data.putExtra("googleSignInAccount.displayName", displayName);
        data.putExtra("googleSignInAccount.photoUrl", photoUrl);
        data.putExtra("googleSignInAccount.idToken", idToken);
    }

    static GoogleSignInAccount readFrom(Intent data) {
        return new GoogleSignInAccount(data.getStringExtra("googleSignInAccount.id"),
                data.getStringExtra("googleSignInAccount.email"),
                data.getStringExtra("googleSignInAccount.displayName"),
                data.getStringExtra("googleSignInAccount.photoUrl"),
                data.getStringExtra("googleSignInAccount.idToken"));
    }
}
