/*
 * Runs the background replacement as a coroutine body. invoke clones the lambda through create,
 * then runs invokeSuspend at once. invokeSuspend copies the pixels of the original bitmap,
 * replaces exactly transparent or white values with the chosen color, and wraps a new bitmap in a
 * fresh ProcessedBitmap. Both bitmaps of the input image are recycled before the result returns,
 * so callers must switch to the returned object.
 */
package app.image.process;

import android.graphics.Bitmap;
import android.graphics.Color;

import app.image.ProcessedBitmap;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CoroutineScope;

@DebugMetadata(c = "com.dravetec.png.image.process.ImageProcessor$Companion$changeBackground$2", f = "ImageProcessor.kt", l = {}, m = "invokeSuspend")
public final class ChangeBackgroundCoroutine extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super ProcessedBitmap>, Object> {
    public final int $backgroundColor;
    public final ProcessedBitmap $image;
    // Holds the scope passed to create; invokeSuspend does not read it.
    public CoroutineScope p$;

    public ChangeBackgroundCoroutine(ProcessedBitmap processedBitmap, int backgroundColor, Continuation completion) {
        super(2, completion);
        this.$image = processedBitmap;
        this.$backgroundColor = backgroundColor;
    }

    @Override
    public final Object invoke(CoroutineScope scope, Continuation<? super ProcessedBitmap> completion) {
        return ((ChangeBackgroundCoroutine) (Object) create(scope, completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation<Unit> create(Object value, Continuation<?> completion) {
        if (completion != null) {
            ChangeBackgroundCoroutine changeBackgroundCoroutine = new ChangeBackgroundCoroutine(this.$image, this.$backgroundColor, completion);
            changeBackgroundCoroutine.p$ = (CoroutineScope) value;
            return (Continuation<Unit>) (Continuation) changeBackgroundCoroutine;
        }
        // Only a null completion reaches this check, which throws, so the next line never runs.
        Intrinsics.checkNotNullParameter(completion, "completion");
        throw null;
    }

    // Fills transparent and white pixels with the background color.
    @Override
    public final Object invokeSuspend(Object result) {
        // Rethrows if the coroutine was resumed with a failure result.
        ResultKt.throwOnFailure(result);
        Bitmap bitmap = this.$image.original;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[(width * height)];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        int length = pixels.length;
        for (int i = 0; i < length; i++) {
            int pixel = pixels[i];
            // Only exact values match: 0x00000000 and opaque white 0xFFFFFFFF. A near white
            // 0xFFFEFEFE or a transparent white 0x00FFFFFF keeps its value.
            if (pixel == Color.TRANSPARENT || pixel == Color.WHITE) {
                pixels[i] = this.$backgroundColor;
            }
        }
        Bitmap createBitmapFromPixels = ImageProcessor.Companion.createBitmapFromPixels(bitmap, pixels);
        // Recycled only after the new bitmap exists, because createBitmapFromPixels reads the
        // source's size and config.
        this.$image.recycle();
        // The pixels come from original, not processed, and the new ProcessedBitmap builds its own
        // scaled copy in its constructor.
        return new ProcessedBitmap(createBitmapFromPixels);
    }
}
