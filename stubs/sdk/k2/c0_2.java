// Stand-in for Facebook's LoginManager (newer SDK, obfuscated name k2.c0_2): a login starts
// Facebook's screen (com.facebook.FacebookActivity) for a result; the result, handed to the
// k1.n_2 callback manager, sets the session and ends in the callback.
package k2;

import android.app.Activity;
import android.content.Intent;

import com.facebook.FacebookActivity;

import java.util.Collection;
import java.util.Date;
import java.util.UUID;

import k1.a_2;
import k1.n_2;
import k1.p_2;
import k1.s_2;

public class c0_2 {
    private static c0_2 instance;

    // the login screen this manager waits for (a screen of another login is not its own)
    private volatile String pendingLogin;

    /** getInstance */
    public static synchronized c0_2 i() {
        if (instance == null) {
            instance = new c0_2();
        }
        return instance;
    }

    /** logOut */
    public void m() {
        a_2.setCurrent(null);
    }

    /** registerCallback */
    public void q(n_2 callbackManager, p_2<e0_2> callback) {
        ((n_2.Registry) callbackManager).register(FacebookActivity.LOGIN,
                (resultCode, data) -> finish(resultCode, data, callback));
    }

    /** logIn with read permissions */
    public void l(Activity activity, Collection<String> permissions) {
        pendingLogin = UUID.randomUUID().toString();
        activity.startActivityForResult(FacebookActivity.login(activity, pendingLogin, permissions), FacebookActivity.LOGIN);
    }

    private boolean finish(int resultCode, Intent data, p_2<e0_2> callback) {
        String loginId = data == null ? null : data.getStringExtra(FacebookActivity.LOGIN_ID);
        if (pendingLogin == null || (loginId != null && !loginId.equals(pendingLogin))) {
            return false;
        }
        pendingLogin = null;
        if (data != null && data.hasExtra(FacebookActivity.ERROR)) {
            callback.b(new s_2(data.getStringExtra(FacebookActivity.ERROR)));
        } else if (resultCode != Activity.RESULT_OK || data == null || data.getBooleanExtra(FacebookActivity.CANCELLED, false)) {
            callback.a();
        } else {
            a_2.setCurrent(new a_2(data.getStringExtra(FacebookActivity.TOKEN),
                    new Date(data.getLongExtra(FacebookActivity.EXPIRES, 0))));
            callback.c(new e0_2());
        }
        return true;
    }
}
