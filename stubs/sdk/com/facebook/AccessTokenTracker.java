// Stand-in for Facebook's AccessTokenTracker: tracks from its making until stopTracking, and hears
// each change of the current token on the main looper.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class AccessTokenTracker {
    private static final List<AccessTokenTracker> tracking = new CopyOnWriteArrayList<>();

    public AccessTokenTracker() {
        tracking.add(this);
    }

    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

    /**
     * Unlike the SDK's tracker, there is no startTracking to resume.
     */
    public void stopTracking() {
        tracking.remove(this);
    }

    static void changed(AccessToken oldAccessToken, AccessToken currentAccessToken) {
        for (AccessTokenTracker tracker : tracking) {
            new Handler(Looper.getMainLooper()).post(() -> tracker.onCurrentAccessTokenChanged(oldAccessToken, currentAccessToken));
        }
    }
}
