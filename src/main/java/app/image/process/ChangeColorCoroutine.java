/*
 * Runs the recoloring step as a coroutine body. invoke clones the lambda through create with the
 * caller's continuation and runs invokeSuspend immediately. That method reads the pixels of the
 * original bitmap, paints every value other than exact transparent or opaque white with
 * replacementColor, and wraps the new bitmap in a fresh ProcessedBitmap. The input object's
 * bitmaps are recycled, so only the returned object stays usable.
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

@DebugMetadata(c = "com.dravetec.png.image.process.ImageProcessor$Companion$changeColor$2", f = "ImageProcessor.kt", l = {}, m = "invokeSuspend")
public final class ChangeColorCoroutine extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super ProcessedBitmap>, Object> {
    public final ProcessedBitmap $image;
    public final int $replacementColor;
    // Set by create from its value argument; invokeSuspend does not use it.
    public CoroutineScope p$;

    public ChangeColorCoroutine(ProcessedBitmap processedBitmap, int replacementColor, Continuation completion) {
        super(2, completion);
        this.$image = processedBitmap;
        this.$replacementColor = replacementColor;
    }

    @Override
    public final Object invoke(CoroutineScope scope, Continuation<? super ProcessedBitmap> completion) {
        return ((ChangeColorCoroutine) (Object) create(scope, completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation<Unit> create(Object value, Continuation<?> completion) {
        if (completion != null) {
            ChangeColorCoroutine changeColorCoroutine = new ChangeColorCoroutine(this.$image, this.$replacementColor, completion);
            changeColorCoroutine.p$ = (CoroutineScope) value;
            return (Continuation<Unit>) (Continuation) changeColorCoroutine;
        }
        // Throws for the null completion, so the throw below is not reached.
        Intrinsics.checkNotNullParameter(completion, "completion");
        throw null;
    }

    // Recolors every pixel that is neither transparent nor white.
    @Override
    public final Object invokeSuspend(Object result) {
        // A failed resume result is rethrown here before any pixel work.
        ResultKt.throwOnFailure(result);
        Bitmap bitmap = this.$image.original;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[(width * height)];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        int length = pixels.length;
        for (int i = 0; i < length; i++) {
            int pixel = pixels[i];
            // This is the inverse of the background test. For example, 0xFFFEFEFE and 0x00FFFFFF
            // are recolored, while 0x00000000 and 0xFFFFFFFF stay.
            if (!(pixel == Color.TRANSPARENT || pixel == Color.WHITE)) {
                pixels[i] = this.$replacementColor;
            }
        }
        Bitmap createBitmapFromPixels = ImageProcessor.Companion.createBitmapFromPixels(bitmap, pixels);
        // Must follow pixel copying and bitmap creation, since both read the original bitmap.
        this.$image.recycle();
        return new ProcessedBitmap(createBitmapFromPixels);
    }
}
