/*
 * Holds the static pixel helpers that the coroutine classes call through Companion. Most helpers
 * read a bitmap into an ARGB int array with stride equal to the width, scan it by index, and build
 * a new bitmap or a cropped region from it. cropToContent and extractPrimaryColor track the
 * bounding box of matching pixels, then call cropRegion. Several helpers recycle their input, so
 * callers must use only the returned bitmap. primaryColor and maxDimension are mutable statics
 * read on each call.
 */
package app.image.process;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Objects;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ImageProcessor {
    public static boolean processingFlag;
    public static final Companion Companion = new Companion(null);
    /**
     * Read on every extractPrimaryColor call, so a change affects only later extractions.
     */
    public static int primaryColor = Color.parseColor("#0081B2");
    /**
     * Caps the longer side that MemorySafeBitmapCoroutine scales to.
     */
    public static int maxDimension = 1200;

    public static final class Companion {
        public Companion() {
        }

        /**
         * Used by the static Companion field initializer; the marker argument is ignored.
         */
        public Companion(DefaultConstructorMarker marker) {
        }

        // Rejects regions smaller than 30 pixels in either direction.
        public final Bitmap cropRegion(Bitmap bitmap, int minY, int minX, int maxY, int maxX) {
            // Minimums are inclusive and maximums exclusive. For example, minX 10 with maxX 40
            // gives a width of 30, which is accepted, while maxX 39 gives 29, which is rejected.
            int width = maxX - minX;
            int height = maxY - minY;
            if (height >= 30 && width >= 30) {
                Bitmap createBitmap = Bitmap.createBitmap(bitmap, minX, minY, width, height);
                Intrinsics.checkNotNullExpressionValue(createBitmap, "Bitmap.createBitmap(bitm…inX, minY, width, height)");
                return createBitmap;
            }
            // Also thrown for inverted bounds. For example, when cropToContent finds no dark
            // pixel, left is Integer.MAX_VALUE - 50 and right is at most 50, so the width is
            // negative.
            throw new IllegalArgumentException();
        }

        public final Bitmap createBitmapFromPixels(Bitmap bitmap, int[] pixels) {
            // The copy has the source's size and config, so pixels must hold at least width *
            // height entries.
            Bitmap createBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
            Intrinsics.checkNotNullExpressionValue(createBitmap, "newBitmap");
            createBitmap.setPixels(pixels, 0, createBitmap.getWidth(), 0, 0, createBitmap.getWidth(), createBitmap.getHeight());
            return createBitmap;
        }

        // Crops to the dark pixels plus a 50 pixel margin and recycles the source.
        public final Bitmap cropToContent(Bitmap bitmap, float threshold, boolean ignoreError) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int[] pixels = new int[(width * height)];
            bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
            int length = pixels.length;
            // The sentinels stay in place when no pixel matches, which makes cropRegion reject the
            // region.
            int minCol = Integer.MAX_VALUE;
            int minRow = Integer.MAX_VALUE;
            int maxCol = 0;
            int maxRow = 0;
            for (int i = 0; i < length; i++) {
                if (isDarkPixel(pixels[i], threshold)) {
                    // Recovers the row and column from the flat index. With width 500, index 1205
                    // gives row 2 and column 205.
                    int row = i / bitmap.getWidth();
                    int col = i - (row * bitmap.getWidth());
                    minRow = Math.min(minRow, row);
                    minCol = Math.min(minCol, col);
                    maxRow = Math.max(maxRow, row);
                    maxCol = Math.max(maxCol, col);
                }
            }
            // The 50 pixel margins are clamped to the bitmap edges. A dark pixel at column 20
            // gives left 0, not -30.
            int left = Math.max(0, minCol - 50);
            int top = Math.max(0, minRow - 50);
            // Right and bottom are exclusive, as cropRegion takes them, so they may reach the size.
            int right = Math.min(bitmap.getWidth(), maxCol + 50);
            int bottom = Math.min(bitmap.getHeight(), maxRow + 50);
            Bitmap cropRegion;
            // When ignoreError is true, no catch applies, so an IllegalArgumentException reaches
            // the caller. The retry call uses this mode, which limits the recursion to one level.
            if (ignoreError) {
                cropRegion = cropRegion(bitmap, top, left, bottom, right);
            } else {
                try {
                    cropRegion = cropRegion(bitmap, top, left, bottom, right);
                } catch (IllegalArgumentException e) {
                    // Records the failure with Crashlytics, then retries with a lower threshold.
                    FirebaseCrashlytics.getInstance().recordException(e);
                    // The retry runs before the recycle below, while the source's pixels are still
                    // readable. The retry itself also recycles the source.
                    cropRegion = cropToContent(bitmap, 0.5f, true);
                }
            }
            // Recycled on every path that returns, so callers must not touch the input afterwards.
            bitmap.recycle();
            return cropRegion;
        }

        // Paints colorful or dark pixels in the primary color, clears the rest and crops to the painted area.
        public static final Bitmap extractPrimaryColor(Companion companion, Bitmap bitmap) {
            Objects.requireNonNull(companion);
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int[] pixels = new int[(width * height)];
            bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
            int length = pixels.length;
            int minRow = Integer.MAX_VALUE;
            int minCol = Integer.MAX_VALUE;
            int maxRow = 0;
            int maxCol = 0;
            for (int i = 0; i < length; i++) {
                int pixel = pixels[i];
                // The masks pull the 8 bit red, green and blue channels; alpha plays no part in
                // this test.
                int red = (pixel & 16711680) >> 16;
                int green = (pixel & 65280) >> 8;
                int blue = pixel & 255;
                double average = (red + green + blue) / 3.0d;
                // A pixel counts as colorful when its largest channel deviation from the average
                // exceeds 10% of the average. For (200,100,100) the average is 133.3 and the
                // deviation 66.7, a ratio of 0.5, so it is painted. Gray (128,128,128) has a ratio
                // of 0 and darkness 0.498, so it is cleared. For black the average is 0 and the
                // ratio is NaN, which fails the comparison, but darkness 1 makes it painted.
                if (Math.max(Math.abs(average - ((double) blue)), Math.max(Math.abs(average - ((double) red)), Math.abs(average - ((double) green)))) / average > 0.1d || companion.isDarkPixel(pixel, 0.65f)) {
                    pixels[i] = ImageProcessor.primaryColor;
                    int row = i / bitmap.getWidth();
                    int col = i - (row * bitmap.getWidth());
                    minRow = Math.min(minRow, row);
                    minCol = Math.min(minCol, col);
                    maxRow = Math.max(maxRow, row);
                    maxCol = Math.max(maxCol, col);
                } else {
                    // Cleared pixels stay out of the bounding box.
                    pixels[i] = Color.TRANSPARENT;
                }
            }
            Bitmap createBitmapFromPixels = companion.createBitmapFromPixels(bitmap, pixels);
            // The source can be recycled here because its pixels already live in the new bitmap.
            bitmap.recycle();
            // The max indexes are inclusive and cropRegion's ends exclusive, hence the + 1.
            Bitmap cropRegion = companion.cropRegion(createBitmapFromPixels, minRow, minCol, maxRow + 1, maxCol + 1);
            // The full-size intermediate is freed once the crop exists.
            createBitmapFromPixels.recycle();
            return cropRegion;
        }

        // Darkness is one minus the pixel's luma; a fully transparent pixel counts as not dark.
        public final boolean isDarkPixel(int pixel, float threshold) {
            double darkness;
            // Only the exact value 0 is special. Alpha is otherwise ignored, so half-transparent
            // black 0x80000000 has darkness 1.
            if (pixel == Color.TRANSPARENT) {
                darkness = 0.0d;
            } else {
                // Weights the channels by luma and divides by 255. Mid gray 128 gives 1 - 128/255,
                // about 0.498, and pure white gives 0.
                double red = Color.red(pixel) * 0.299d;
                double redGreen = Color.green(pixel) * 0.587d + red;
                darkness = 1 - (Color.blue(pixel) * 0.114d + redGreen) / 255;
            }
            // The threshold is inclusive; darkness exactly equal to it counts as dark.
            if (darkness >= ((double) threshold)) {
                return true;
            }
            return false;
        }

        // Scales so that the longer side equals maxSize, keeping the aspect ratio.
        public final Bitmap scaleBitmap(Bitmap bitmap, int maxSize) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // Width and height are converted to floats so the ratio keeps its fraction rather than
            // rounding to an integer.
            float aspectRatio = ((float) width) / ((float) height);
            // Landscape images fix the width, and square or portrait images fix the height. A
            // square image goes to the else branch.
            if (aspectRatio > ((float) 1)) {
                width = maxSize;
                // Truncates toward zero. For 4000x3000 with maxSize 1200 the ratio is 1.333,
                // giving 1200x900. A larger maxSize scales up.
                height = (int) (((float) maxSize) / aspectRatio);
            } else {
                height = maxSize;
                width = (int) (((float) maxSize) * aspectRatio);
            }
            // The source is left alone here; callers decide when to recycle it.
            Bitmap createScaledBitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
            Intrinsics.checkNotNullExpressionValue(createScaledBitmap, "Bitmap.createScaledBitma…age, width, height, true)");
            return createScaledBitmap;
        }
    }
}
