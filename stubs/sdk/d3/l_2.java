// Stand-in for AdMob's full screen content callback (obfuscated name d3.l_2): b() when the ad is
// dismissed, c(error) when it fails to show, e() when it shows.
package d3;

public abstract class l_2 {
    public void b() {
    }

    public void c(a_2 adError) {
    }

    public void e() {
    }
}
