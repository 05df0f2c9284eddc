package app.image.process

import android.graphics.Bitmap
import app.image.ProcessedBitmap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ProcessImageCoroutine(private val bitmap: Bitmap) {
    private  suspend fun invokeSuspend(): ProcessedBitmap = when {
        // Without the flag the bitmap is cropped and sampled directly on the caller's dispatcher.
        !ImageProcessor.processingFlag ->
            ProcessedBitmap(
                ImageProcessor.extractPrimaryColor(ImageProcessor.cropToContent(bitmap, 0.75f, false))
            )
        // With the flag set, the bitmap is first prepared on a background dispatcher
        else ->
            withContext(Dispatchers.IO) { MemorySafeBitmapCoroutine(bitmap) }.let {
                // 0.75f and false are passed identically in both branches, so the only difference
                // between them is the preparation step.
                ImageProcessor.cropToContent(it, 0.75f, false)
            }.let {
                ProcessedBitmap(
                    ImageProcessor.extractPrimaryColor(it)
                )
            }
    }
}
