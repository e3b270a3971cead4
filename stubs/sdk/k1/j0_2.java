// Stand-in for Facebook's GraphRequest (newer SDK, obfuscated name k1.j0_2): the "me" request,
// answered by com.facebook.FacebookWorld.graph (no network) on the main looper.
package k1;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.FacebookWorld;

import org.json.JSONObject;

public class j0_2 {
    /** GraphJSONObjectCallback */
    public interface d_2 {
        void a(JSONObject object, o0_2 response);
    }

    private final a_2 accessToken;
    private final d_2 callback;
    private Bundle parameters = new Bundle();

    private j0_2(a_2 accessToken, d_2 callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    /** newMeRequest */
    public static j0_2 B(a_2 accessToken, d_2 callback) {
        return new j0_2(accessToken, callback);
    }

    /** setParameters */
    public void H(Bundle parameters) {
        this.parameters = parameters;
    }

    /** executeAsync */
    public void l() {
        String token = accessToken == null ? null : accessToken.o();
        Bundle sent = new Bundle(parameters);
        new Handler(Looper.getMainLooper()).post(() -> {
            o0_2 response = new o0_2(FacebookWorld.graph(token, "me", sent));
            callback.a(response.c(), response);
        });
    }
}
