// Stand-in for Firebase Auth's AuthResult.
package com.google.firebase.auth;

/**
 * Carries only the additional user info, with no user or credential.
 */
public class AuthResult {
    private final AdditionalUserInfo info;

    AuthResult(AdditionalUserInfo info) {
        this.info = info;
    }

    public AdditionalUserInfo getAdditionalUserInfo() {
        return info;
    }
}
