// Stand-in for Google Play services' task failure listener (obfuscated name f5.e_2).
package f5;

public interface e_2 {
    void e(Exception exception);
}
