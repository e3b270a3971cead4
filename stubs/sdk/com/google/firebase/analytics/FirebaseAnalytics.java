// Stand-in for Firebase Analytics: no server is here; it records the events it receives, in order,
// for a run or a test to read through recorded().
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public class FirebaseAnalytics {
    private static final List<String> recorded = new ArrayList<>();
    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        StringBuilder line = new StringBuilder("FirebaseAnalytics ").append(name);
        if (params != null) {
            for (String key : new TreeSet<>(params.keySet())) {
                line.append(' ').append(key).append('=').append(params.get(key));
            }
        }
        synchronized (FirebaseAnalytics.class) {
            recorded.add(line.toString());
        }
    }

    /** The events received so far, oldest first. */
    public static synchronized List<String> recorded() {
        return new ArrayList<>(recorded);
    }
}
