// Stand-in for Google Play services' task completion listener (obfuscated name f5.d_2).
package f5;

public interface d_2<TResult> {
    void a(i_2<TResult> task);
}
