// Stand-in for AdMob's rewarded ad load callback (obfuscated name t3.c_2): a(error) when the load
// fails, b(ad) when an ad is loaded.
package t3;

import com.google.android.gms.ads.LoadAdError;

public abstract class c_2 {
    public void a(LoadAdError adError) {
    }

    public void b(b_2 ad) {
    }
}
