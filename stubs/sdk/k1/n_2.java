// Stand-in for Facebook's CallbackManager (newer SDK, obfuscated name k1.n_2): handed an activity's
// results through a(), it passes each on to what registered for that request code.
package k1;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public interface n_2 {
    /** onActivityResult: true when a registered callback took the result. */
    boolean a(int requestCode, int resultCode, Intent data);

    interface Callback {
        boolean onActivityResult(int resultCode, Intent data);
    }

    /** The factory. */
    class a_2 {
        public static n_2 a() {
            return new Registry();
        }
    }

    class Registry implements n_2 {
        private final Map<Integer, Callback> callbacks = new HashMap<>();

        public void register(int requestCode, Callback callback) {
            callbacks.put(requestCode, callback);
        }

        @Override
        public boolean a(int requestCode, int resultCode, Intent data) {
            Callback callback = callbacks.get(requestCode);
            return callback != null && callback.onActivityResult(resultCode, data);
        }
    }
}
