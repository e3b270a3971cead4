// Stand-in for AdMob's load error (obfuscated name d3.m_2).
package d3;

public class m_2 extends a_2 {
    public m_2(int code, String message) {
        super(code, message);
    }
}
