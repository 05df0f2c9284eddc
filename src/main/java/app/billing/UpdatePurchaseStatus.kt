/*
 * After establishConnection returns true, fetches "inapp" purchases through client.c and passes
 * the result's a field to handlePurchases. When no connection is made, nothing is queried or
 * handled.
 */
package app.billing

import android.text.TextUtils
import com.android.billingclient.api.Purchase
import f.a.a.a.d_2
import f.a.a.a.o
import f.a.a.a.v
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

suspend fun BillingManager.updatePurchaseStatus() {
    if (establishConnection()) {
        val client = billingClient as d_2
        val purchasesResult = when {
            !client.a() -> Purchase.a(v.l, null)
            TextUtils.isEmpty("inapp") -> {
                f.b.a.c.e.d.b.f("BillingClient", "Please provide a valid SKU type.")
                Purchase.a(v.g, null)
            }
            else -> {
                val future = client.c(o(client, "inapp"), 5000L, null)
                try {
                    // This blocks the calling thread for up to 5000 ms. A timeout or cancellation
                    // maps to v.m, and any other exception maps to v.j.
                    future.get(5000L, TimeUnit.MILLISECONDS) as Purchase.a?
                } catch (e: TimeoutException) {
                    Purchase.a(v.m, null)
                } catch (e: CancellationException) {
                    Purchase.a(v.m, null)
                } catch (e: Exception) {
                    Purchase.a(v.j, null)
                }
            }
        }
        // A null future value gives a null result here, so handlePurchases receives null.
        handlePurchases(purchasesResult?.a)
    }
}
