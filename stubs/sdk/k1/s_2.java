// Stand-in for Facebook's FacebookException (newer SDK, obfuscated name k1.s_2).
package k1;

public class s_2 extends RuntimeException {
    public s_2(String message) {
        super(message);
    }
}
