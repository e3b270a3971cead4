// Stand-in for Firebase Auth's FacebookAuthProvider (obfuscated name com.google.firebase.auth.g_2).
package com.google.firebase.auth;

public final class g_2 {
    private g_2() {
    }

    /** getCredential(accessToken) */
    public static c_2 a(String accessToken) {
        return new c_2("facebook.com", accessToken);
    }
}
