// Stand-in for Facebook's AccessToken: the session of this app, set by a login (LoginManager) and
// cleared by a logout; trackers hear of each change.
package com.facebook;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public final class AccessToken {
    private static AccessToken current;

    private final String token;
    private final List<String> permissions;
    private final Date expires;

    public AccessToken(String token, Collection<String> permissions, Date expires) {
        this.token = token;
        this.permissions = new ArrayList<>(permissions);
        this.expires = expires;
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return current;
    }

    /**
     * The token is kept only in memory, so a new process starts logged out, whereas the SDK
     * persists it.
     */
    public static void setCurrentAccessToken(AccessToken token) {
        AccessToken old;
        synchronized (AccessToken.class) {
            old = current;
            current = token;
        }
        if (old != token) AccessTokenTracker.changed(old, token);
    }

    public String getToken() {
        return token;
    }

    public boolean isExpired() {
        return new Date().after(expires);
    }

    @Override
    public String toString() {
        return "{AccessToken permissions:" + permissions + " expires:" + expires + "}";
    }
}
