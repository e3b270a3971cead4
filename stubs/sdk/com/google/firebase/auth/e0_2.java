// Stand-in for Firebase Auth's OAuthProvider (obfuscated name com.google.firebase.auth.e0_2): a
// federated provider such as "twitter.com".
package com.google.firebase.auth;

public class e0_2 {
    final String providerId;

    private e0_2(String providerId) {
        this.providerId = providerId;
    }

    /** newBuilder(providerId) */
    public static a_2 b(String providerId) {
        return new a_2(providerId);
    }

    public static class a_2 {
        private final String providerId;

        a_2(String providerId) {
            this.providerId = providerId;
        }

        /** build */
        public e0_2 a() {
            return new e0_2(providerId);
        }
    }
}
