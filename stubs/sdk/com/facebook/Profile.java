// Stand-in for Facebook's Profile: who is logged in (id and name), set by a login and cleared by a
// logout; trackers hear of each change.
package com.facebook;

public final class Profile {
    private static Profile current;

    /**
     * Only id and name; Facebook's Profile carries more fields.
     */
    private final String id;
    private final String name;

    public Profile(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public static void setCurrentProfile(Profile profile) {
        Profile old;
        synchronized (Profile.class) {
            old = current;
            current = profile;
        }
        if (old != profile) ProfileTracker.changed(old, profile);
    }

    @Override
    public String toString() {
        return "{Profile id:" + id + " name:" + name + "}";
    }
}
