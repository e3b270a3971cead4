// Stand-in for Facebook's FacebookException: a login or a dialog that failed, with its message.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
