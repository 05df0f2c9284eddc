// Stand-in for the Play billing client's PurchasesUpdatedListener.
package com.android.billingclient.api;

import f.a.a.a.h_2;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(h_2 billingResult, List<Purchase> purchases);
}
