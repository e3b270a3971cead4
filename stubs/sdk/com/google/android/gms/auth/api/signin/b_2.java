// Stand-in for Google sign-in's GoogleSignInClient (obfuscated name
// com.google.android.gms.auth.api.signin.b_2).
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

public class b_2 {
    private final Activity activity;
    private final GoogleSignInOptions options;

    b_2(Activity activity, GoogleSignInOptions options) {
        this.activity = activity;
        this.options = options;
    }

    /** getSignInIntent */
    public Intent r() {
        return SignInActivity.request(activity, options);
    }
}
