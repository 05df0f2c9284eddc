// Stand-in for the Play billing client's SkuDetailsParams: the SKU type and the SKUs to query.
package f.a.a.a;

import java.util.List;

public final class j {
    public final String a;
    public final List<String> b;

    public j(String skuType, List<String> skus) {
        a = skuType;
        b = skus;
    }
}
