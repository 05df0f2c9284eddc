package app.camera

import android.app.Activity
import android.content.Intent
import android.provider.MediaStore
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.FileProvider
import app.image.utils.FileHelper
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.dravetec.png.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.File
import java.io.IOException

/**
 * Starts the camera app with a content URI to a new file, so the camera writes the full-size photo
 * there; the result arrives in the activity under request code 1.
 */
class TakePictureCoroutine (private val activity: Activity, scope: CoroutineScope? = null) : suspend (CoroutineScope) -> Unit {
    // Runs in the coroutine that launched it, whose scope shows the error toast.
    override suspend fun invoke(scope: CoroutineScope) = invokeSuspend(scope)

    private suspend fun invokeSuspend(scope: CoroutineScope) {
        // Create an implicit intent, for image capture.
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)

        // Use resolveActivity() method which attempts to find an activity that can handle the intent.
        takePictureIntent.resolveActivity(activity.packageManager)?.also {
            // Create the File where the Photo should go
            val imageFile: File? = try {
                // Create an image file name
                FileHelper.createImageFile(activity, ".jpg")
            } catch (ex: IOException) {
                // A file creation failure is recorded, not thrown, and falls through to the toast
                // below.
                FirebaseCrashlytics.getInstance().recordException(ex)
                null
            }

            // Continue only if the File was successfully created
            imageFile?.also {
                // The authority string must match the provider declared in the manifest, or
                // getUriForFile throws IllegalArgumentException.
                val photoUri = FileProvider.getUriForFile(
                    activity,
                    "com.dravetec.png.fileprovider",
                    it
                )

                //set for image usage starting camera
                (activity as MainActivity)
                    .cameraImagePath = photoUri.toString()

                // Output of Camera image.
                // Need to provide our content uri,
                // it creates the image, stores there
                // and returns the url for our image
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri)

                // Request code 1 identifies the image capture result
                ActivityCompat.startActivityForResult(
                    activity,
                    takePictureIntent,
                    1,
                    null
                )
            } ?: scope.launch(Dispatchers.Main) {
                // Shown only when the file could not be created; if no camera app resolves the
                // intent, nothing happens at all.
                Toast.makeText(activity, "Something went wrong, please try again", Toast.LENGTH_LONG)
                    .show()
            }
        }
    }
}
