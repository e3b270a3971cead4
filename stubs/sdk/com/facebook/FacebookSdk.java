// Stand-in for Facebook's FacebookSdk: there is nothing to set up, no servers are here and the
// session lives in this process (AccessToken).
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
    }
}
