// Stand-in for Firebase Auth's AuthCredential (obfuscated name com.google.firebase.auth.c_2): a
// provider id and the token that provider issued.
package com.google.firebase.auth;

public class c_2 {
    final String providerId;
    final String token;

    c_2(String providerId, String token) {
        this.providerId = providerId;
        this.token = token;
    }
}
