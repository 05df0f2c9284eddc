/*
 * Handles taps on the pay icon. It logs the tap and, while the fragment is locked, starts a
 * purchase of the full-access item in a main-thread coroutine. Once buySku returns, it re-checks
 * the unlock state to refresh the UI and log success or failure.
 */
package app.ui

import android.view.View
import app.image.utils.analytics
import com.dravetec.png.CustomizeFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class PayIconClickListener(
    private val frag: CustomizeFragment,
    private val view: View
) : View.OnClickListener {

    override fun onClick(v: View?) {
        frag.run {
            activity?.apply {
                analytics.sender.logElementClicked(
                    this,
                    mapOf(analytics.nameKey to "customize_pay_icon")
                )
            }
            // When already unlocked, only the tap is logged.
            if (!isUnlocked()) {
                GlobalScope.launch(Dispatchers.Main) {
                    // If the activity is not a MainActivity or has no customerState, no purchase
                    // starts, but the re-check below still runs and logs an outcome.
                    getMainActivity()?.run {
                        customerState?.run {
                            buySku("full_access")
                        }
                    }
                    if (isUnlocked()) {
                        // This is the listener's own view, not the clicked view passed to onClick.
                        updateUnlockUi(this@PayIconClickListener.view)
                        activity?.apply {
                            analytics.sender.logOpFinished(
                                this,
                                mapOf(analytics.nameKey to "customize_pay_success")
                            )
                        }
                    } else {
                        activity?.apply {
                            analytics.sender.logOpFinished(
                                this,
                                mapOf(analytics.nameKey to "customize_pay_fail")
                            )
                        }
                    }
                }
            }
        }
    }
}
