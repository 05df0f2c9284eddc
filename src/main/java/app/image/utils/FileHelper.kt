/*
 * Writes a bitmap as a PNG into the app's external pictures directory on the IO dispatcher,
 * deleting that directory's existing files before creating each new one.
 */
package app.image.utils

import android.app.Activity
import android.graphics.Bitmap
import android.os.Environment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileOutputStream

class FileHelper {
    companion object {
        /**
         * Creazione file (fa il reset dei file contenuti nella directory)
         */
        suspend fun createImageFile(activity: Activity, ext: String) = withContext(Dispatchers.IO) {
            // When this is null, the listing is skipped and createTempFile falls back to the
            // system temp directory.
            val circleDir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
            circleDir?.listFiles()?.map { it.delete() }
            // With ext ".png" the name becomes IMG_ followed by generated digits and then .png.
            File.createTempFile(
                "IMG_",
                ext,
                circleDir
            )
        }

        suspend fun saveImage(activity: Activity, bitmap: Bitmap) = withContext(Dispatchers.IO) {
            val file = createImageFile(activity, ".png")
            val out = FileOutputStream(file)
            // use closes the stream even when compress throws.
            out.use {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
                out.flush()
            }
            file
        }
    }
}
