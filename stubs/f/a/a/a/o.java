// Stand-in for the Play billing client's purchases query task. No billing service speaks to this
// stand-in, so the query answers that billing is unavailable, with no purchases.
package f.a.a.a;

import com.android.billingclient.api.Purchase;

import java.util.concurrent.Callable;

public final class o implements Callable<Purchase.a> {
    public o(d_2 client, String skuType) {
    }

    @Override
    public Purchase.a call() {
        return new Purchase.a(v.c, null);
    }
}
