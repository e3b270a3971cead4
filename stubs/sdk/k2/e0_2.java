// Stand-in for Facebook's LoginResult (newer SDK, obfuscated name k2.e0_2): a login that
// succeeded; the session is then in k1.a_2.
package k2;

public class e0_2 {
    e0_2() {
    }
}
