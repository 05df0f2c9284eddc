// Stand-in for the Play billing client's table of fixed results, with the billing response codes.
package f.a.a.a;

public final class v {
    public static final h_2 c = new h_2(3, "Billing service unavailable on device.");
    public static final h_2 d = new h_2(5, "Client is already in the process of connecting to billing service.");
    public static final h_2 g = new h_2(5, "SKU type can't be empty.");
    public static final h_2 j = new h_2(6, "An internal error occurred.");
    public static final h_2 k = new h_2(0, "");
    public static final h_2 l = new h_2(-1, "Service connection is disconnected.");
    public static final h_2 m = new h_2(-3, "Timeout communicating with service.");
}
