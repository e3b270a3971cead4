// Stand-in for the Adjust SDK's event: its token and, when set, the revenue and currency.
package com.adjust.sdk;

public class AdjustEvent {
    private final String token;
    private String revenue = "";

    public AdjustEvent(String token) {
        this.token = token;
    }

    public void setRevenue(double revenue, String currency) {
        this.revenue = " revenue=" + revenue + " currency=" + currency;
    }

    @Override
    public String toString() {
        return "token=" + token + revenue;
    }
}
