// Stand-in for Firebase Auth's AdditionalUserInfo: the provider's profile of the signed-in user.
package com.google.firebase.auth;

import java.util.Map;

public class AdditionalUserInfo {
    private final Map<String, Object> profile;

    AdditionalUserInfo(Map<String, Object> profile) {
        this.profile = profile;
    }

    public Map<String, Object> getProfile() {
        return profile;
    }
}
