// Stand-in for Play Billing's BillingClientStateListener: the connection set up with a result, or lost.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
