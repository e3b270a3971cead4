// Stand-in for the Adjust SDK's entry point: no attribution server is here; it records the start,
// the events and the resume/pause it receives, in order, for a run or a test to read through
// recorded(). As with the SDK, calls before onCreate are dropped.
package com.adjust.sdk;

import java.util.ArrayList;
import java.util.List;

public class Adjust {
    private static final List<String> recorded = new ArrayList<>();
    private static boolean started;

    public static synchronized void onCreate(AdjustConfig config) {
        started = true;
        recorded.add("Adjust start " + config);
    }

    public static void trackEvent(AdjustEvent event) {
        record("Adjust event " + event);
    }

    public static void onResume() {
        record("Adjust resume");
    }

    public static void onPause() {
        record("Adjust pause");
    }

    /** The calls received so far, oldest first. */
    public static synchronized List<String> recorded() {
        return new ArrayList<>(recorded);
    }

    private static synchronized void record(String line) {
        if (started) recorded.add(line);
    }
}
