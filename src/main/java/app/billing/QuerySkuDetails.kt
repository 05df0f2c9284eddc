/*
 * Turns the callback-based SKU details query into a suspending call that returns the first
 * SkuDetails the listener receives, or null. Every branch ends with SkuDetailsListener being
 * called, either directly or by the work passed to client.c, so the coroutine always gets a value
 * unless the input check throws.
 */
package app.billing

import android.text.TextUtils
import com.android.billingclient.api.SkuDetails
import f.a.a.a.a0
import f.a.a.a.c0
import f.a.a.a.d_2
import f.a.a.a.h_2
import f.a.a.a.j
import f.a.a.a.k
import f.a.a.a.v
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

suspend fun BillingManager.querySkuDetails(params: j): SkuDetails? {
    return suspendCoroutine { continuation ->
        val skuType = params.a ?: throw IllegalArgumentException("SKU type must be set")
        val skus = params.b ?: throw IllegalArgumentException("SKUs list must be set")

        val skuDetailsResponseListener = SkuDetailsListener(continuation)

        val client = billingClient as d_2

        if (!client.a())
            skuDetailsResponseListener.a(v.l, null)
        else if (TextUtils.isEmpty(skuType)) {
            f.b.a.c.e.d.b.f("BillingClient", "Please fix the input params. SKU type can't be empty.")
            skuDetailsResponseListener.a(v.g, null)
        } else if (client.c(
                a0(client, skuType, skus, null, skuDetailsResponseListener),
                30000L,
                c0(skuDetailsResponseListener)
            ) == null
        )
            // When client.c returns null, nothing else reaches the listener, so it is called here
            // with client.e() to make sure the coroutine resumes.
            skuDetailsResponseListener.a(client.e(), null)
    }
}

private class SkuDetailsListener(
    private val continuation: Continuation<SkuDetails?>
) : k {
    override fun a(billingResult: h_2, list: MutableList<SkuDetails>?) {
        // The billing result is dropped, so a null list and a failed query look the same to the
        // caller.
        continuation.resume(list?.first())
    }
}
