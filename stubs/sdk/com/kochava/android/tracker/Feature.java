// Stand-in for Kochava's tracker (Feature): no attribution server is here; it records the start and
// the events it receives, in order, for a run or a test to read through recorded().
package com.kochava.android.tracker;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Feature {
    private static final List<String> recorded = new ArrayList<>();

    public static class INPUTITEMS {
        public static final String KOCHAVA_APP_ID = "kochava_app_id";
    }

    public Feature(Context context, Map<String, Object> settings) {
        record("Kochava start app_id=" + settings.get(INPUTITEMS.KOCHAVA_APP_ID));
    }

    public void eventStandard(EventParameters parameters) {
        record("Kochava " + parameters);
    }

    public void event(String name, String value) {
        record("Kochava event name=" + name + " value=" + value);
    }

    /** The events received so far, oldest first. */
    public static synchronized List<String> recorded() {
        return new ArrayList<>(recorded);
    }

    private static synchronized void record(String line) {
        recorded.add(line);
    }
}
