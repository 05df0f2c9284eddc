package app.ui

import android.app.Activity
import android.graphics.Bitmap
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import app.image.ImagePickerHelper
import app.image.process.ImageProcessor
import com.dravetec.png.MainActivity
import com.dravetec.png.R
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

open class BaseFragment : Fragment() {

    /**
     * Loads the bitmap named by the "imageUrl" argument off the main thread. Returns null when
     * there is no such argument or loading throws; the failure is reported as a non-fatal, never
     * rethrown. Only a cancellation of the caller passes through, unreported.
     */
    suspend fun getImageFromBundle(activity: Activity): Bitmap? {
        return withContext(Dispatchers.Default) {
            val uriString = arguments?.getString("imageUrl") ?: return@withContext null
            try {
                ImagePickerHelper.loadImage(activity, uriString)
            } catch (e: CancellationException) {
                // Leaving the screen cancels loading, which is no failure to report.
                throw e
            } catch (e: Exception) {
                // report as a non-fatal to Crashlytics
                FirebaseCrashlytics.getInstance().recordException(e)
                null
            }
        }
    }

    /**
     * Reports the OutOfMemoryError as a non-fatal, tells the user, then returns to HomeFragment.
     */
    fun handleLowMemory(e: OutOfMemoryError, act: Activity) {
        // report as a non-fatal to Crashlytics
        FirebaseCrashlytics.getInstance().recordException(e)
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
