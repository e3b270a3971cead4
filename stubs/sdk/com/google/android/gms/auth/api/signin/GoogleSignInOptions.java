// Stand-in for Google sign-in's GoogleSignInOptions: whether the email and an id token (for a
// server client id) are asked for. Builder is the old API's builder, a_2 the newer obfuscated one.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(false, null);
    public static final GoogleSignInOptions x = DEFAULT_SIGN_IN;

    final boolean requestEmail;
    final String serverClientId;

    private GoogleSignInOptions(boolean requestEmail, String serverClientId) {
        this.requestEmail = requestEmail;
        this.serverClientId = serverClientId;
    }

    public static final class Builder {
        private boolean requestEmail;
        private final String serverClientId;

        public Builder(GoogleSignInOptions base) {
            requestEmail = base.requestEmail;
            serverClientId = base.serverClientId;
        }

        public Builder requestEmail() {
            requestEmail = true;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(requestEmail, serverClientId);
        }
    }

    public static final class a_2 {
        private boolean requestEmail;
        private String serverClientId;

        public a_2(GoogleSignInOptions base) {
            requestEmail = base.requestEmail;
            serverClientId = base.serverClientId;
        }

        /** requestIdToken */
        public a_2 d(String serverClientId) {
            this.serverClientId = serverClientId;
            return this;
        }

        /** requestEmail */
        public a_2 b() {
            requestEmail = true;
            return this;
        }

        /** build */
        public GoogleSignInOptions a() {
            return new GoogleSignInOptions(requestEmail, serverClientId);
        }
    }
}
