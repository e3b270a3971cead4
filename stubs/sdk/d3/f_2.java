// Stand-in for AdMob's ad request (obfuscated name d3.f_2) and its builder a_2, whose c() builds it.
package d3;

public class f_2 {
    public static class a_2 {
        public f_2 c() {
            return new f_2();
        }
    }
}
