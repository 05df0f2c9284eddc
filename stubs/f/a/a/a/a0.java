// Stand-in for the Play billing client's SKU details query task. No billing service speaks to this
// stand-in, so the query answers that billing is unavailable.
package f.a.a.a;

import java.util.List;
import java.util.concurrent.Callable;

public final class a0 implements Callable<Void> {
    private final k listener;

    /**
     * Ignores all but the listener.
     */
    public a0(d_2 client, String skuType, List<String> skus, String unused, k listener) {
        this.listener = listener;
    }

    @Override
    public Void call() {
        listener.a(v.c, null);
        return null;
    }
}
