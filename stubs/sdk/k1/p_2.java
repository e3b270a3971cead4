// Stand-in for Facebook's FacebookCallback (newer SDK, obfuscated name k1.p_2): a() cancel,
// b() error, c() success.
package k1;

public interface p_2<RESULT> {
    void a();

    void b(s_2 error);

    void c(RESULT result);
}
