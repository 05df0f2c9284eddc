/*
 * Suspends until the billing client's setup listener fires, then resumes with true whatever
 * billing result it gets. The client's state field picks the path. If client.a() is true, or the
 * state is 1 or 3, the listener is called at once. Otherwise the state is set to 1, the
 * purchases-updated receiver is registered once, and the Play Store billing service is bound. If
 * binding is not possible, the state goes back to 0 and the listener fires at once. If binding
 * works, the listener is left for the service connection to call later.
 */
package app.billing

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import f.a.a.a.d_2
import f.a.a.a.f_2
import f.a.a.a.h_2
import f.a.a.a.v
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

suspend fun BillingManager.startConnection(): Boolean {
    return suspendCoroutine { continuation ->
        var canceled = false
        val listener = object : f_2 {
            override fun a() {
                // A disconnect only clears the manager's connected flag and never resumes the
                // coroutine.
                connected = false
            }

            override fun b(billingResult: h_2) {
                // Resume only once; later callbacks are ignored
                if (!canceled)
                    continuation.resume(true)
                canceled = true
            }
        }
        val client = billingClient as d_2
        when {
            client.a() -> {
                f.b.a.c.e.d.b.c("BillingClient", "Service connection is valid. No need to re-initialize.")
                listener.b(v.k)
            }
            client.a == 1 -> {
                f.b.a.c.e.d.b.f(
                    "BillingClient",
                    "Client is already in the process of connecting to billing service."
                )
                listener.b(v.d)
            }
            client.a == 3 -> {
                f.b.a.c.e.d.b.f(
                    "BillingClient",
                    "Client was already closed and can't be reused. Please create another instance."
                )
                listener.b(v.l)
            }
            else -> {
                // Setting state 1 before binding sends a second call made while this bind is
                // pending into the "already connecting" branch.
                client.a = 1
                val broadcastManager = client.d
                val receiver = broadcastManager.b
                val context = broadcastManager.a
                val filter = IntentFilter("com.android.vending.billing.PURCHASES_UPDATED")
                // The b_3 flag stops the same receiver from being registered again on later
                // connection attempts.
                if (!receiver.b_3) {
                    context.registerReceiver(receiver.c.b, filter)
                    receiver.b_3 = true
                }
                f.b.a.c.e.d.b.c("BillingClient", "Starting in-app billing setup.")
                // The object kept in client.g is the connection passed to bindService below, which
                // is how the listener is reached once binding works.
                client.g = client.a(listener, null)
                var likeService = false
                val intent = Intent("com.android.vending.billing.InAppBillingService.BIND")
                intent.setPackage("com.android.vending")
                val list = client.e.packageManager.queryIntentServices(intent, 0)
                // The labelled run lets a successful bind leave early and skip the failure log,
                // and only the first resolved service is checked.
                run last@{
                    if (!list.isNullOrEmpty()) {
                        val info = list[0].serviceInfo
                        if (info != null) {
                            val packageName = info.packageName
                            val simpleName = info.name
                            var msg: String
                            if (!"com.android.vending".equals(packageName) || simpleName == null) {
                                msg = "The device doesn't have valid Play Store."
                            } else {
                                val component = ComponentName(packageName, simpleName)
                                val it = Intent(intent)
                                it.component = component
                                it.putExtra("playBillingLibraryVersion", client.b_3)
                                if (client.e.bindService(it, client.g, 1)) {
                                    f.b.a.c.e.d.b.c("BillingClient", "Service was bonded successfully.")
                                    likeService = true
                                    return@last
                                }
                                msg = "Connection to Billing service is blocked."
                            }
                            f.b.a.c.e.d.b.f("BillingClient", msg)
                        }
                    }
                }
                // When bound, the listener is notified by the service connection later
                if (!likeService) {
                    // Going back to state 0 lets a later call reach this branch again, instead of
                    // being treated as connecting.
                    client.a = 0
                    f.b.a.c.e.d.b.c("BillingClient", "Billing service unavailable on device.")
                    listener.b(v.c)
                }
            }
        }
    }
}
