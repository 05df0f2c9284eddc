/*
 * Applies a color choice to the fragment's current image. Under the fragment's mutex, it
 * transforms frag.signature on a background dispatcher, stores the result back, shows it and logs
 * the change. Clicks queue on the mutex, so each one starts from the image the previous one left.
 */
package app.ui

import android.app.Activity
import android.view.View
import app.image.ProcessedBitmap
import app.image.process.ChangeColorCoroutine
import app.image.utils.analytics
import com.dravetec.png.CustomizeFragment
import com.dravetec.png.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

class ColorChangeListener(
    private val colorIndex: Int,
    private val frag: CustomizeFragment,
    private val mainActivity: Activity?,
    private val iconView: View
) : View.OnClickListener {

    override fun onClick(v: View?) {
        GlobalScope.launch(Dispatchers.Main) {
            val activity = mainActivity as MainActivity
            // The lock stops two quick clicks from reading the same signature, which would let one
            // result overwrite the other.
            frag.mutex.withLock {
                val sig = frag.signature
                // With no image set, the click does nothing.
                if (sig != null) {
                    try {
                        val changed = withContext(Dispatchers.Default, ChangeColorCoroutine(sig, colorIndex, null) as suspend CoroutineScope.() -> ProcessedBitmap)
                        frag.signature = changed
                        frag.showImage(iconView, changed.processed, activity)
                        // Clearing the flag first means the unlock UI is refreshed once per raised
                        // flag, not on every color change.
                        if (frag.needsLayoutUpdate) {
                            frag.needsLayoutUpdate = false
                            frag.updateUnlockUi(iconView)
                        }
                        analytics.sender.logOpFinished(
                            activity, mapOf(analytics.nameKey to "customize_color_change")
                        )
                    } catch (e: OutOfMemoryError) {
                        // The stored signature stays unchanged, and handleLowMemory pops back to
                        // the home screen.
                        frag.handleLowMemory(e, activity)
                    }
                }
            }
        }
    }
}
