/*
 * Keeps a bitmap with a rescaled copy of it. The copy is first shrunk to 80% of the longer side,
 * then scaled back up to that side, capped at 3000. recycle frees both bitmaps.
 */
package app.image;

import android.graphics.Bitmap;

import app.image.process.ImageProcessor;

// Wrapper class for managing original and processed Bitmaps.
public final class ProcessedBitmap {
    public Bitmap original;
    public Bitmap processed;

    public ProcessedBitmap(Bitmap bitmap) {
        this.original = bitmap;
        // For 1000x500 the intermediate is 800x400, then processed becomes 1000x500 again.
        Bitmap intermediate = ImageProcessor.Companion.scaleBitmap(bitmap, (int) (Math.max(bitmap.getHeight(), bitmap.getWidth()) * 0.8f));
        this.processed = ImageProcessor.Companion.scaleBitmap(intermediate, Math.min(3000, Math.max(bitmap.getHeight(), bitmap.getWidth())));
        intermediate.recycle();
    }

    public final void recycle() {
        this.original.recycle();
        this.processed.recycle();
    }
}
