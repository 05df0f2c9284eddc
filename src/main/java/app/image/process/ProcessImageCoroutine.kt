package app.image.process

import android.graphics.Bitmap
import app.image.ProcessedBitmap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// ImageProcessor's Java companion, typed so that Kotlin reads the instance and not the class.
private val companion: ImageProcessor.Companion = ImageProcessor.Companion

class ProcessImageCoroutine(private val bitmap: Bitmap) : suspend (CoroutineScope) -> ProcessedBitmap {
    override suspend fun invoke(scope: CoroutineScope) = invokeSuspend()

    private  suspend fun invokeSuspend(): ProcessedBitmap = when {
        // Without the flag the bitmap is cropped and sampled directly on the caller's dispatcher.
        !ImageProcessor.processingFlag ->
            ProcessedBitmap(
                ImageProcessor.Companion.extractPrimaryColor(companion, companion.cropToContent(bitmap, 0.75f, false))
            )
        // With the flag set, the bitmap is first prepared on a background dispatcher
        else ->
            withContext(Dispatchers.IO, MemorySafeBitmapCoroutine(bitmap, null) as suspend CoroutineScope.() -> Bitmap).let {
                // 0.75f and false are passed identically in both branches, so the only difference
                // between them is the preparation step.
                companion.cropToContent(it, 0.75f, false)
            }.let {
                ProcessedBitmap(
                    ImageProcessor.Companion.extractPrimaryColor(companion, it)
                )
            }
    }
}
