package app.ui

import android.app.Activity
import android.graphics.Bitmap
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import app.image.ImagePickerHelper
import app.image.process.ImageProcessor
import f.b.b.FirebaseApp
import f.b.b.l.FirebaseCrashlytics
import f.b.b.l.f.g.g_2
import f.b.b.l.f.g.s
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.Date
import java.util.Objects

open class BaseFragment : Fragment() {

    /**
     * Loads the bitmap named by the "imageUrl" argument off the main thread. Returns null when
     * there is no such argument or loading throws; the failure is reported as a non-fatal, never
     * rethrown.
     */
    suspend fun getImageFromBundle(activity: Activity): Bitmap? {
        return withContext(Dispatchers.Default) {
            val uriString = arguments?.getString("imageUrl") ?: return@withContext null
            try {
                ImagePickerHelper.loadImage(activity, uriString)
            } catch (e: Exception) {
                // report as a non-fatal to Crashlytics
                val app = FirebaseApp.b()
                app.a()
                val crashlytics = app.d.a(FirebaseCrashlytics::class.java)
                // Fails with this message if the Crashlytics component was not registered, so the
                // exception reaches the caller instead of being logged.
                Objects.requireNonNull(crashlytics, "FirebaseCrashlytics component is not present.")
                val controller = crashlytics.a.f_4
                val thread = Thread.currentThread()
                val date = Date()
                val worker = controller.d
                val task = s(controller, date, e, thread)
                // The record is queued on the controller's worker, so the call returns before the
                // report is written.
                worker.b(g_2(worker, task))
                null
            }
        }
    }

    /**
     * Reports the OutOfMemoryError as a non-fatal, tells the user, then returns to HomeFragment.
     */
    fun handleLowMemory(e: OutOfMemoryError, act: Activity) {
        // report as a non-fatal to Crashlytics
        val app = FirebaseApp.b()
        app.a()
        val crashlytics = app.d.a(FirebaseCrashlytics::class.java)
        Objects.requireNonNull(crashlytics, "FirebaseCrashlytics component is not present.")
        val controller = crashlytics.a.f_4
        val thread = Thread.currentThread()
        val date = Date()
        val worker = controller.d
        val task = s(controller, date, e, thread)
        worker.b(g_2(worker, task))
        Toast.makeText(
            act, "Device memory low, please try again",
            Toast.LENGTH_LONG
        ).show()
        // Set before popping back so ImageProcessor sees the flag once the screen changes.
        ImageProcessor.processingFlag = true
        findNavController().popBackStack(R.id.HomeFragment, false)
    }

    fun getMainActivity() = activity as? MainActivity
}
