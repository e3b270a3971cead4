// Stand-in for Play Billing's consume parameters (obfuscated name i1.b_2): b() gives the builder,
// whose b(token) sets the purchase token and a() builds.
package i1;

public class b_2 {
    private final String purchaseToken;

    private b_2(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public static Builder b() {
        return new Builder();
    }

    public String purchaseToken() {
        return purchaseToken;
    }

    public static class Builder {
        private String purchaseToken;

        public Builder b(String purchaseToken) {
            this.purchaseToken = purchaseToken;
            return this;
        }

        public b_2 a() {
            return new b_2(purchaseToken);
        }
    }
}
