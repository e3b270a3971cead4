// Stand-in for AdMob's rewarded ad load callback (obfuscated name t3.c_2): a(error) when the load
// fails, b(ad) when an ad is loaded.
package t3;

public abstract class c_2 {
    public void a(d3.m_2 adError) {
    }

    public void b(b_2 ad) {
    }
}
