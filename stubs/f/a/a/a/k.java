// Stand-in for the Play billing client's SkuDetailsResponseListener.
package f.a.a.a;

import com.android.billingclient.api.SkuDetails;

import java.util.List;

public interface k {
    void a(h_2 billingResult, List<SkuDetails> skuDetails);
}
