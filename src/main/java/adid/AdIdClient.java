package adid;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * Reads the advertising id through Google Play services. The lookup blocks, so it must not run on
 * the UI thread; it throws when the service is not available.
 */
public class AdIdClient {
    public static AdvertisingIdClient.Info getInfo(Context context) throws Exception {
        return AdvertisingIdClient.getAdvertisingIdInfo(context);
    }
}
