// Stand-in for Facebook's ProfileTracker: tracks from its making until stopTracking, and hears each
// change of the current profile on the main looper.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * No startTracking or isTracking here, unlike Facebook's ProfileTracker.
 */
public abstract class ProfileTracker {
    private static final List<ProfileTracker> tracking = new CopyOnWriteArrayList<>();

    public ProfileTracker() {
        tracking.add(this);
    }

    protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

    public void stopTracking() {
        tracking.remove(this);
    }

    static void changed(Profile oldProfile, Profile currentProfile) {
        for (ProfileTracker tracker : tracking) {
            new Handler(Looper.getMainLooper()).post(() -> tracker.onCurrentProfileChanged(oldProfile, currentProfile));
        }
    }
}
