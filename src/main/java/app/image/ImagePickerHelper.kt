package app.image

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.net.Uri
import android.os.Build
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ImagePickerHelper {
    companion object ImagePickerCompanion {
        /**
         * Loads an image as a `Bitmap` from storage based on the provided path,
         * rotated according to its Exif orientation where supported.
         *
         * @param activity The activity used to access the content resolver.
         * @param path The path of the image file.
         * @return Suspended `Bitmap` which holds the loaded image.
         */
        suspend fun loadImage(activity: Activity, path: String):Bitmap {
            return withContext(Dispatchers.IO) {
                val uri = Uri.parse(path)

                // Two streams are opened because decodeStream consumes its input, leaving nothing
                // for ExifInterface to read.
                val inputStream = activity.contentResolver.openInputStream(uri)
                val inputStreamForExif = activity.contentResolver.openInputStream(uri)
                // Decode the Bitmap from input stream
                val bitmap = inputStream.use { BitmapFactory.decodeStream(it) }

                // For Android 7.0 (API level 24) and above
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // ExifInterface(InputStream) exists only from API 24, which is why orientation
                    // handling is gated on that level.
                    val exif = inputStreamForExif?.use { ExifInterface(it) }
                    // A null stream means no Exif data, so the bitmap is returned unrotated.
                    val orientation = exif?.getAttributeInt(
                        ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL
                    ) ?: return@withContext bitmap

                    // Each branch maps one Exif orientation to the matrix that undoes it;
                    // ORIENTATION_NORMAL and unknown values return the bitmap unchanged without
                    // copying.
                    val matrix = Matrix().apply {
                        when (orientation) {
                            ExifInterface.ORIENTATION_ROTATE_90 -> setRotate(90f)
                            ExifInterface.ORIENTATION_ROTATE_180 -> setRotate(180f)
                            // Rotating by -90 degrees equals the 270 degree case.
                            ExifInterface.ORIENTATION_ROTATE_270 -> setRotate(-90f)
                            // Transpose is a 90 degree rotation followed by a horizontal mirror;
                            // transverse is the same with -90 degrees.
                            ExifInterface.ORIENTATION_TRANSPOSE -> { setRotate(90f); postScale(-1f, 1f) }
                            ExifInterface.ORIENTATION_TRANSVERSE -> { setRotate(-90f); postScale(-1f, 1f) }
                            ExifInterface.ORIENTATION_FLIP_HORIZONTAL -> setScale(-1f, 1f)
                            // A 180 degree rotation plus a horizontal mirror leaves a vertical
                            // flip.
                            ExifInterface.ORIENTATION_FLIP_VERTICAL -> { setRotate(180f); postScale(-1f, 1f) }
                            else -> return@withContext bitmap
                        }
                    }

                    // Rotate the bitmap according to Exif orientation data
                    val rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
                    // The source is only recycled after the rotated copy exists, since
                    // createBitmap reads from it.
                    bitmap.recycle() // Recycle the unrotated bitmap to free up memory
                    rotatedBitmap
                } else {
                    // For Android versions below 7.0, return the decoded bitmap
                    inputStreamForExif?.close()
                    bitmap
                }
            }
        }
    }
}
