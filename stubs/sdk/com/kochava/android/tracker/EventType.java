// Stand-in for Kochava's standard event types, the two the project sends.
package com.kochava.android.tracker;

public enum EventType {
    Purchase("purchase"),
    TutorialComplete("tutorial_complete");

    private final String label;

    EventType(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
