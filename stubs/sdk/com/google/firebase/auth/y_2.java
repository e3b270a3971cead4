// Stand-in for Firebase Auth's GoogleAuthProvider (obfuscated name com.google.firebase.auth.y_2).
package com.google.firebase.auth;

public final class y_2 {
    private y_2() {
    }

    /** getCredential(idToken, accessToken): only the id token is checked here. */
    public static c_2 a(String idToken, String accessToken) {
        return new c_2("google.com", idToken);
    }
}
