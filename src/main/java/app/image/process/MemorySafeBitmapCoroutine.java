/*
 * Coroutine body that shrinks a bitmap to a bounded size. invoke clones the lambda through create
 * and runs invokeSuspend directly. invokeSuspend takes the smaller of maxDimension and the
 * bitmap's longer side as the target, scales with scaleBitmap, then recycles the input. Callers
 * must keep only the returned bitmap.
 */
package app.image.process;

import android.graphics.Bitmap;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CoroutineScope;

@DebugMetadata(c = "com.dravetec.png.image.process.ImageProcessor$Companion$getMemorySafeBitmap$2", f = "ImageProcessor.kt", l = {}, m = "invokeSuspend")
public final class MemorySafeBitmapCoroutine extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Bitmap>, Object> {
    public final Bitmap $bitmap;
    // Assigned in create; invokeSuspend does not read it.
    public CoroutineScope p$;

    public MemorySafeBitmapCoroutine(Bitmap bitmap, Continuation completion) {
        super(2, completion);
        this.$bitmap = bitmap;
    }

    @Override
    public final Object invoke(CoroutineScope scope, Continuation<? super Bitmap> completion) {
        return ((MemorySafeBitmapCoroutine) (Object) create(scope, completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation<Unit> create(Object value, Continuation<?> completion) {
        if (completion != null) {
            MemorySafeBitmapCoroutine memorySafeBitmapCoroutine = new MemorySafeBitmapCoroutine(this.$bitmap, completion);
            memorySafeBitmapCoroutine.p$ = (CoroutineScope) value;
            return (Continuation<Unit>) (Continuation) memorySafeBitmapCoroutine;
        }
        // Only a null completion arrives here, and this check throws for it.
        Intrinsics.checkNotNullParameter(completion, "completion");
        throw null;
    }

    // Scales the bitmap down to at most maxDimension on its longer side and recycles the source.
    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        ImageProcessor.Companion companion = ImageProcessor.Companion;
        Bitmap bitmap = this.$bitmap;
        // With maxDimension 1200, a 4000x3000 bitmap becomes 1200x900. An 800x600 bitmap keeps a
        // target of 800, so it is rescaled to its own size rather than enlarged.
        Bitmap scaleBitmap = companion.scaleBitmap(bitmap, Math.min(ImageProcessor.maxDimension, Math.max(bitmap.getWidth(), this.$bitmap.getHeight())));
        // Recycled after scaling, since scaling reads the source's pixels.
        this.$bitmap.recycle();
        return scaleBitmap;
    }
}
