// Stand-in for Firebase Auth's FirebaseUser (obfuscated name com.google.firebase.auth.t_2).
package com.google.firebase.auth;

import android.net.Uri;

public class t_2 {
    private final String displayName;
    private final String email;
    private final Uri photoUrl;

    t_2(String displayName, String email, Uri photoUrl) {
        this.displayName = displayName;
        this.email = email;
        this.photoUrl = photoUrl;
    }

    /** getDisplayName */
    public String A() {
        return displayName;
    }

    /** getEmail */
    public String B() {
        return email;
    }

    /** getPhotoUrl */
    public Uri E() {
        return photoUrl;
    }
}
