// Stand-in for the Play billing client's BillingResult: a response code and a debug message.
package f.a.a.a;

public final class h_2 {
    public final int a;
    public final String b;

    public h_2(int responseCode, String debugMessage) {
        a = responseCode;
        b = debugMessage;
    }
}
