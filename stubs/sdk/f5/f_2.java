// Stand-in for Google Play services' task success listener (obfuscated name f5.f_2).
package f5;

public interface f_2<TResult> {
    void c(TResult result);
}
