package app.billing

import android.app.Activity
import android.content.Context
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import f.a.a.a.d_2
import f.a.a.a.h_2
import f.a.a.a.j

/**
 * Holds the billing client for one context and whether the one-time "full_access" purchase was
 * found; the extension files beside it run the connection and the queries.
 */
class BillingManager(private val context: Context) : PurchasesUpdatedListener {
    val billingClient = d_2(context, this)
    var connected = false
    private var purchased = false

    /**
     * Connects at most once per success: a failed attempt leaves connected false, so the next call
     * tries again.
     */
    suspend fun establishConnection(): Boolean {
        if (!connected) {
            connected = startConnection()
        }
        return connected
    }

    // A purchase state of 1 is purchased; a later update without the purchase does not undo it.
    fun handlePurchases(purchases: List<Purchase>?) {
        if (purchases?.any { it.sku == "full_access" && it.purchaseState == 1 } == true) {
            purchased = true
        }
    }

    fun isPurchased() = purchased

    suspend fun buySku(sku: String) {
        establishConnection()
        // No details means no billing flow, and buySku returns quietly.
        val details = querySkuDetails(j("inapp", listOf(sku))) ?: return
        // The context given to the constructor must be an Activity here.
        billingClient.launchBillingFlow(context as Activity, details)
    }

    override fun onPurchasesUpdated(billingResult: h_2, purchases: MutableList<Purchase>?) {
        handlePurchases(purchases)
    }
}
