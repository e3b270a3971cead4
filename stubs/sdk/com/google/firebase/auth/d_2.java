// Stand-in for Firebase Auth's AuthResult (obfuscated name com.google.firebase.auth.d_2).
package com.google.firebase.auth;

public class d_2 {
    private final AdditionalUserInfo info;

    d_2(AdditionalUserInfo info) {
        this.info = info;
    }

    /** getAdditionalUserInfo */
    public AdditionalUserInfo z() {
        return info;
    }
}
