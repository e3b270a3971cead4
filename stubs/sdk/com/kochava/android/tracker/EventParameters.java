// Stand-in for Kochava's standard event parameters: the type and the values set on it, readable
// through toString() (e.g. "purchase name=gem1 price=0.99 quantity=1").
package com.kochava.android.tracker;

public class EventParameters {
    private final StringBuilder text;

    public EventParameters(EventType type) {
        text = new StringBuilder(type.toString());
    }

    public EventParameters name(String name) {
        text.append(" name=").append(name);
        return this;
    }

    public EventParameters price(double price) {
        text.append(" price=").append(price);
        return this;
    }

    public EventParameters quantity(int quantity) {
        text.append(" quantity=").append(quantity);
        return this;
    }

    @Override
    public String toString() {
        return text.toString();
    }
}
