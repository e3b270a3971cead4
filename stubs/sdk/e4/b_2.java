// Stand-in for Google Play services' ApiException (obfuscated name e4.b_2): a failed call's
// status code.
package e4;

public class b_2 extends Exception {
    private final int statusCode;

    public b_2(int statusCode) {
        super(statusCode + ": ");
        this.statusCode = statusCode;
    }

    /** getStatusCode */
    public int b() {
        return statusCode;
    }
}
