// Stand-in for Play Billing's connection state listener (obfuscated name i1.a_2): a() connected
// with a result, b() disconnected.
package i1;

import com.android.billingclient.api.BillingResult;

public interface a_2 {
    void a(BillingResult billingResult);

    void b();
}
