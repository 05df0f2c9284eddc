// Stand-in for the Play billing client's Purchase: its SKU and purchase state (1 is purchased).
// Only a test builds one; the stand-in client reports none.
package com.android.billingclient.api;

import f.a.a.a.h_2;

import java.util.List;

public final class Purchase {
    private final String sku;
    private final int purchaseState;

    public Purchase(String sku, int purchaseState) {
        this.sku = sku;
        this.purchaseState = purchaseState;
    }

    public String getSku() {
        return sku;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    // The result of a purchases query.
    public static final class a {
        public final List<Purchase> a;

        /**
         * Unlike the real purchases result, this drops the billing result.
         */
        public a(h_2 billingResult, List<Purchase> purchases) {
            a = purchases;
        }
    }
}
