// Stand-in for the Play billing client's BillingClientStateListener.
package f.a.a.a;

public interface f_2 {
    // The billing service disconnected.
    void a();

    // Setup finished with this result.
    void b(h_2 billingResult);
}
