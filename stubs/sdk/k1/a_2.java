// Stand-in for Facebook's AccessToken (newer SDK, obfuscated name k1.a_2): the session of this
// app, set by a login (k2.c0_2) and cleared by a logout.
package k1;

import java.util.Date;

public final class a_2 {
    private static a_2 current;

    private final String token;
    private final Date expires;

    public a_2(String token, Date expires) {
        this.token = token;
        this.expires = expires;
    }

    /** The current token, or null. */
    public static synchronized a_2 d() {
        return current;
    }

    public static synchronized void setCurrent(a_2 token) {
        current = token;
    }

    /** The token string. */
    public String o() {
        return token;
    }

    /** Whether it has expired. */
    public boolean q() {
        return new Date().after(expires);
    }
}
