// Stand-in for Facebook's LoginResult: a login that succeeded; the session is then in AccessToken.
package com.facebook.login;

/**
 * Empty, unlike Facebook's, which holds the token and permissions.
 */
public class LoginResult {
    LoginResult() {
    }
}
