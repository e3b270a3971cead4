// Stand-in for Facebook's FacebookRequestError: the code and message of a Graph API error.
package com.facebook;

public final class FacebookRequestError {
    private final int code;
    private final String message;

    FacebookRequestError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * There is no getErrorMessage here; the message shows only in toString.
     */
    public int getErrorCode() {
        return code;
    }

    @Override
    public String toString() {
        return "{FacebookRequestError: errorCode: " + code + ", errorMessage: " + message + "}";
    }
}
