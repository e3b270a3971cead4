// Stand-in for Google Play services' task cancel listener (obfuscated name f5.c_2).
package f5;

public interface c_2 {
    void a();
}
