// Stand-in for Google Play services' advertising id client: the ad-id service is not here, so
// every lookup reports that it is unavailable.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.io.IOException;

public class AdvertisingIdClient {
    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        throw new IOException("The advertising id service is not available");
    }

    /**
     * No isLimitAdTrackingEnabled here, unlike the real Info.
     */
    public static final class Info {
        private final String id;

        Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
