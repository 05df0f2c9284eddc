/*
 * Checks, under Robolectric, the small value types Pair, Result and Version, a parcelled result
 * receiver, the user agent and data collection helpers, and the image, analytics and billing rules
 * that the app's jobs depend on. Each test builds its own input, mostly through the bitmap helper,
 * calls one component and asserts exact outputs. The user agent test adds an entry to a
 * process-wide set and empties it again in finally, so no state carries over to later tests.
 */
package app

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.media.ExifInterface
import android.net.Uri
import android.os.Bundle
import android.os.Parcel
import app.billing.BillingManager
import app.billing.updatePurchaseStatus
import app.common.Pair
import app.common.Result
import app.common.Version
import app.image.ImagePickerHelper
import app.image.process.ImageProcessor
import app.image.utils.analytics
import com.android.billingclient.api.Purchase
import f.b.b.k.d0
import f.b.b.t.c_2
import f.b.b.t.d_2
import f.b.b.t.e_2
import f.b.b.t.f_2
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.io.File

/** The library pieces, and the rules and error paths that the jobs rest on. */
@RunWith(RobolectricTestRunner::class)
class RulesTest {
    /**
     * Held once so each test can call the processor's methods; extractPrimaryColor also takes it
     * as its first argument.
     */
    private val processor: ImageProcessor.Companion = ImageProcessor.Companion
    /**
     * The colour that extraction paints every kept pixel, as the assertions on the extracted
     * bitmap expect.
     */
    private val primary = Color.parseColor("#0081B2")

    /**
     * Fills pixels row by row: index i maps to row i / width and column i % width, so with width
     * 300, index 601 is row 2, column 1.
     */
    private fun bitmap(width: Int, height: Int, color: (row: Int, col: Int) -> Int) =
        Bitmap.createBitmap(IntArray(width * height) { color(it / width, it % width) }, width, height, Bitmap.Config.ARGB_8888)

    @Test
    fun pairResultAndVersionRules() {
        // A null part compares equal to null and hashes as 0, so ("a", null) hashes to 31 times
        // the hash of "a", plus 0.
        assertEquals(Pair(null, "b"), Pair(null, "b"))
        assertNotEquals(Pair(null, "b"), Pair("a", "b"))
        assertNotEquals(Pair("a", null), Pair("a", "b"))
        assertEquals(31 * "a".hashCode(), Pair("a", null).hashCode())
        assertEquals("(a, 1)", Pair("a", 1).toString())

        val error = IllegalStateException()
        // exceptionOrNull hands back the very throwable held in a Failure, hence the identity
        // check, and returns null for any plain value.
        assertTrue(Result.exceptionOrNull(Result.Failure(error)) === error)
        assertNull(Result.exceptionOrNull("value"))
        assertEquals(Result.Failure(error), Result.Failure(error))

        // 66376 is 1 * 65536 + 3 * 256 + 72, one byte for each part of 1.3.72, which is why 256
        // for a part is rejected, as is a negative part.
        assertEquals(66376, Version.currentVersion.packed)
        assertEquals("1.3.72", Version.currentVersion.toString())
        // The minor part outranks the patch part, so 1.4.0 is greater than 1.3.255.
        assertTrue(Version(1, 4, 0) > Version(1, 3, 255))
        assertEquals(Version(2, 0, 1), Version(2, 0, 1))
        assertThrows(IllegalArgumentException::class.java) { Version(1, 256, 0) }
        assertThrows(IllegalArgumentException::class.java) { Version(-1, 0, 0) }
    }

    @Test
    fun parcelledResultReceiverReachesTheOriginal() {
        var received: kotlin.Pair<Int, String?>? = null
        // The original is built from a parcel that holds only a null binder, so it starts with no
        // receiver of its own.
        val original = object : support.result.ResultReceiverParcel(Parcel.obtain().apply { writeStrongBinder(null); setDataPosition(0) }) {
            override fun onReceiveResult(i: Int, bundle: Bundle?) {
                received = i to bundle?.getString("k")
            }
        }
        assertNull(original.receiver)
        val parcel = Parcel.obtain()
        // Writing the original out and reading a copy back gives a receiver whose send reaches the
        // original's onReceiveResult, which the check on received confirms.
        original.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        val copy = support.result.ResultReceiverParcel.CREATOR.createFromParcel(parcel)
        copy.receiver.send(7, Bundle().apply { putString("k", "v") })
        assertEquals(7 to "v", received)
    }

    @Test
    fun userAgentJoinsRegisteredVersions() {
        val context = RuntimeEnvironment.getApplication()
        // The lambda reads the context's target SDK; the test expects 33 for this application,
        // joined to the name with a slash.
        val sdk = f_2("android-target-sdk") { (it as Context).applicationInfo.targetSdkVersion.toString() }
        val entry = sdk.a(d0(context)) as e_2
        assertEquals("android-target-sdk/33", "${entry.a()}/${entry.b()}")

        // The agent string lists each entry as name/version, separated by spaces; the words are
        // compared as a set so their order does not matter.
        val agent = f.b.b.t.b.a.a(d0(entry, f.b.b.t.a("fire-core", "19.3.0"), context)) as c_2
        assertEquals(setOf("android-target-sdk/33", "fire-core/19.3.0"), agent.a().split(' ').toSet())
        // Entries added to this shared store after the agent exists still show up in its string.
        // The store is process-wide, hence the clear in finally.
        val store = d_2.b
        synchronized(store.a) { store.a.add(f.b.b.t.a("kotlin", "1.3.72")) }
        try {
            assertEquals(setOf("android-target-sdk/33", "fire-core/19.3.0", "kotlin/1.3.72"), agent.a().split(' ').toSet())
        } finally {
            synchronized(store.a) { store.a.clear() }
        }
    }

    @Test
    fun dataCollectionFlagPrefersStoredThenManifestThenTrue() {
        val context = RuntimeEnvironment.getApplication()
        // With nothing stored and no manifest entry, the flag defaults to true.
        assertTrue(f.b.b.s.a(context, "one", null).d)

        // Manifest meta-data set to false applies to every name that has no stored value.
        shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName).applicationInfo.metaData =
            Bundle().apply { putBoolean("firebase_data_collection_default_enabled", false) }
        assertFalse(f.b.b.s.a(context, "one", null).d)

        // A value stored in the device-protected preferences file named after "one" wins over the
        // manifest for that name only; "two" still gets the manifest's false.
        context.createDeviceProtectedStorageContext().getSharedPreferences("com.google.firebase.common.prefs:one", 0)
            .edit().putBoolean("firebase_data_collection_default_enabled", true).commit()
        assertTrue(f.b.b.s.a(context, "one", null).d)
        assertFalse(f.b.b.s.a(context, "two", null).d)
    }

    @Test
    fun cropToContentRetriesAtHalfThresholdThenFails() {
        // Mid grey ink (darkness 0.61) is too light for 0.75 and found on the retry at 0.5.
        val grey = Color.rgb(100, 100, 100)
        // The ink is 100 columns wide and 40 rows tall, at columns 100 to 199 and rows 80 to 119.
        val source = bitmap(300, 200) { row, col -> if (row in 80 until 120 && col in 100 until 200) grey else Color.WHITE }
        // The first pass at 0.75 finds no ink and is logged as a non-fatal
        // IllegalArgumentException; the retry at half that threshold succeeds.
        val cropped = processor.cropToContent(source, 0.75f, false)
        // Each side grows by 99 over the ink, from 100 to 199 and from 40 to 139, and pixel (100,
        // 50) still falls on the grey.
        assertEquals(199, cropped.width)
        assertEquals(139, cropped.height)
        assertEquals(grey, cropped.getPixel(100, 50))
        // The source is recycled once it is cropped, so a caller must not use it afterwards.
        assertTrue(source.isRecycled)
        assertTrue(ShadowLog.getLogsForTag("FirebaseCrashlytics").any { it.throwable is IllegalArgumentException })

        // An all-white picture fails at both thresholds, and the exception reaches the caller.
        assertThrows(IllegalArgumentException::class.java) {
            processor.cropToContent(bitmap(300, 200) { _, _ -> Color.WHITE }, 0.75f, false)
        }
        // Ink smaller than 30 pixels in a direction, margin included, is no signature either.
        assertThrows(IllegalArgumentException::class.java) {
            processor.cropRegion(bitmap(300, 200) { _, _ -> Color.BLACK }, 0, 0, 29, 100)
        }
    }

    @Test
    fun extractPrimaryColorKeepsColourfulOrDarkPixels() {
        // Four bands 25 pixels wide: a colourful pink, a light grey, a dark grey and black.
        val bands = intArrayOf(Color.rgb(255, 150, 150), Color.rgb(200, 200, 200), Color.rgb(50, 50, 50), Color.BLACK)
        val extracted = ImageProcessor.Companion.extractPrimaryColor(processor, bitmap(100, 40) { _, col -> bands[col / 25] })
        // Columns 10, 35, 60 and 85 each sample one band. The pink, dark grey and black pixels
        // become the primary colour, and the light grey becomes 0, fully transparent.
        assertEquals(listOf(primary, 0, primary, primary), listOf(10, 35, 60, 85).map { extracted.getPixel(it, 5) })

        // Alpha counts: transparent black is not dark, yet black with an alpha of 1 is.
        assertFalse(processor.isDarkPixel(0, 0.5f))
        assertTrue(processor.isDarkPixel(0x01000000, 0.5f))
        // Grey 128 has a darkness of 1 - 128/255, about 0.498, which is just above 0.49 and just
        // below 0.5.
        assertTrue(processor.isDarkPixel(Color.rgb(128, 128, 128), 0.49f))
        assertFalse(processor.isDarkPixel(Color.rgb(128, 128, 128), 0.5f))
    }

    @Test
    fun scaleBitmapKeepsTheAspect() {
        // The longer side becomes 100 and the other side keeps the ratio: 400x200 goes to 100x50,
        // and 200x400 goes to 50x100.
        val wide = processor.scaleBitmap(bitmap(400, 200) { _, _ -> Color.BLACK }, 100)
        assertEquals(100 to 50, wide.width to wide.height)
        val tall = processor.scaleBitmap(bitmap(200, 400) { _, _ -> Color.BLACK }, 100)
        assertEquals(50 to 100, tall.width to tall.height)
    }

    /**
     * Native graphics mode gives real JPEG encoding and decoding, which the pixel checks below
     * need.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun loadImageUndoesExifOrientation() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Red in the top left corner of a 60x40 picture.
        val picture = bitmap(60, 40) { row, col -> if (row < 20 && col < 30) Color.RED else Color.BLUE }
        // Each call writes the picture as a JPEG, stamps the given Exif orientation on it and
        // loads it back through the app's loader.
        fun load(orientation: Int): Bitmap {
            val file = File(activity.cacheDir, "photo$orientation.jpg")
            file.outputStream().use { picture.compress(Bitmap.CompressFormat.JPEG, 100, it) }
            ExifInterface(file.path).apply { setAttribute(ExifInterface.TAG_ORIENTATION, orientation.toString()); saveAttributes() }
            return runBlocking { ImagePickerHelper.loadImage(activity, Uri.fromFile(file).toString()) }
        }
        // A red channel above 200 allows for JPEG noise while still telling red from blue.
        fun redAt(b: Bitmap, x: Int, y: Int) = Color.red(b.getPixel(x, y)) > 200

        val normal = load(ExifInterface.ORIENTATION_NORMAL)
        assertEquals(60 to 40, normal.width to normal.height)
        assertTrue(redAt(normal, 5, 5))
        // A quarter turn clockwise swaps the sides to 40x60 and moves the red corner to the top
        // right, so (35, 5) is red.
        val rotated = load(ExifInterface.ORIENTATION_ROTATE_90)
        assertEquals(40 to 60, rotated.width to rotated.height)
        assertTrue(redAt(rotated, 35, 5))
        // A horizontal flip keeps the size and moves red to the top right; a vertical flip moves
        // it to the bottom left, so (5, 35) is red.
        val flipped = load(ExifInterface.ORIENTATION_FLIP_HORIZONTAL)
        assertEquals(60 to 40, flipped.width to flipped.height)
        assertTrue(redAt(flipped, 55, 5))
        assertTrue(redAt(load(ExifInterface.ORIENTATION_FLIP_VERTICAL), 5, 35))
    }

    @Test
    fun toBundleKeepsStringIntegerAndBoolean() {
        // Only String, Int and Boolean values are kept: the Long and the null are dropped, and the
        // Int is stored as an int.
        val bundle = analytics.sender.toBundle(mapOf("a" to "x", "b" to 2, "c" to true, "d" to 2L, "e" to null))
        assertEquals(setOf("a", "b", "c"), bundle.keySet())
        assertEquals(2, bundle.getInt("b"))
    }

    @Test
    fun onlyPurchasedFullAccessUnlocks() = runBlocking {
        // The connection comes up under Robolectric, but buying without any purchase result leaves
        // the flag unset.
        val manager = BillingManager(Robolectric.buildActivity(Activity::class.java).setup().get())
        manager.updatePurchaseStatus()
        assertTrue(manager.connected)
        manager.buySku("full_access")
        assertFalse(manager.isPurchased())
        // Only full_access in state 1 counts; full_access in state 2, or another SKU in state 1,
        // leaves it locked.
        manager.handlePurchases(listOf(Purchase("full_access", 2), Purchase("other", 1)))
        assertFalse(manager.isPurchased())
        manager.handlePurchases(listOf(Purchase("full_access", 1)))
        assertTrue(manager.isPurchased())
        // A null list that arrives after a purchase does not undo it.
        manager.handlePurchases(null)
        assertTrue(manager.isPurchased())
    }
}
