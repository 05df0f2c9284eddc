/*
 * Drives the whole app under Robolectric. Each test launches MainActivity, steps through the home,
 * confirm and customize screens by clicking their buttons, and checks toasts, started intents,
 * analytics log lines and the bitmaps shown. Picked pictures come from content streams registered
 * on the shadow resolver, and the helpers chain, so confirm runs an import and customize runs
 * confirm. Work finishes off the main thread, so waitFor idles the main looper and sleeps until a
 * condition holds. Process-wide statics and FileProvider's root cache are reset after every test,
 * so one test's state does not reach the next.
 */
package com.dravetec.png

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import app.image.process.ImageProcessor
import app.image.utils.FeedbackDialog
import com.android.billingclient.api.Purchase
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.time.Duration

/** Runs each job through the app as MainActivity and its fragments join it. */
@RunWith(RobolectricTestRunner::class)
class AppTest {
    /**
     * Dark ink that processing recolours to the primary colour, as
     * confirmShowsProcessedInkAndGoesBack checks.
     */
    private val inkColor = Color.rgb(10, 10, 60)
    /**
     * The app's primary colour, which processed ink and the thank-you dialog's button both take.
     */
    private val primary = Color.parseColor("#0081B2")

    /**
     * These statics live for the whole process; a processingFlag or feedbackShown left set would
     * change what later tests see.
     */
    @After
    fun resetProcessState() {
        ImageProcessor.processingFlag = false
        FeedbackDialog.feedbackShown = false
        // FileProvider caches its roots per process, and each test gets new storage folders.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    /**
     * Polls for up to 10 seconds. Each round runs 50 ms of main-looper work and then sleeps 5 ms
     * so background work can post its result, and check throws "timed out" once the time is up.
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(5)
        }
    }

    /**
     * Analytics events show up as log messages under this tag, so the tests match on their exact
     * text.
     */
    private fun events() = ShadowLog.getLogsForTag("FirebaseAnalytics").map { it.msg }

    /** A 400x300 PNG of white paper, with two strokes of dark ink in rows 100 to 199 and columns 100 to 299 unless [ink] is false. */
    private fun picture(ink: Boolean = true): ByteArray {
        val pixels = IntArray(400 * 300) { i ->
            val row = i / 400
            val col = i % 400
            // Together the strokes span rows 100 to 199 and columns 100 to 299, a 200x100 box,
            // with paper between them in columns 160 to 239.
            val stroke = row in 100 until 200 && col in 100 until 160 || row in 100 until 140 && col in 240 until 300
            if (ink && stroke) inkColor else Color.WHITE
        }
        val bitmap = Bitmap.createBitmap(pixels, 400, 300, Bitmap.Config.ARGB_8888)
        // PNG keeps the pixels exact, unlike the JPEG used in RulesTest.
        return ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
    }

    /**
     * Waits both for the home screen and for customerState, which is filled in after start.
     */
    private fun home(): MainActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor { main.getCurrentFragment() is HomeFragment && main.customerState != null }
        return main
    }

    /**
     * Synchronized because the app may open and close the streams off the main thread while the
     * test reads these collections.
     */
    private val opened = java.util.Collections.synchronizedList(mutableListOf<ByteArrayInputStream>())
    private val closed = java.util.Collections.synchronizedSet(mutableSetOf<ByteArrayInputStream>())

    /** Picks [bytes] in the gallery; each stream the app opens on them runs [opening] first and is recorded, as is its close. */
    private fun import(main: MainActivity, bytes: ByteArray = picture(), opening: () -> Unit = {}) {
        // Every open of this URI gets a fresh stream over the same bytes, after running opening,
        // which can block to hold loading back.
        val uri = Uri.parse("content://media/picked/1")
        shadowOf(main.contentResolver).registerInputStreamSupplier(uri) {
            opening()
            object : ByteArrayInputStream(bytes) { override fun close() { closed += this } }.also { opened += it }
        }
        // The gallery button starts the picker for a result, and answering it with the URI hands
        // the picture to the app. Clearing the started activities keeps the picker out of later
        // checks.
        main.findViewById<ImageButton>(R.id.button_first).performClick()
        val request = shadowOf(main).nextStartedActivityForResult
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(uri))
        shadowOf(main).clearNextStartedActivities()
    }

    private fun confirm(main: MainActivity): ConfirmFragment {
        import(main)
        // Waits for the processed result in fragmentHolder as well as for the screen switch.
        waitFor { main.getCurrentFragment() is ConfirmFragment && main.fragmentHolder != null }
        return main.getCurrentFragment() as ConfirmFragment
    }

    private fun customize(main: MainActivity): CustomizeFragment {
        // The confirm screen's second button moves on to customize, and that screen's bottom bar
        // turning visible marks it as ready.
        confirm(main).requireView().findViewById<ImageButton>(R.id.button_second).performClick()
        waitFor { (main.getCurrentFragment() as? CustomizeFragment)?.view?.findViewById<View>(R.id.bottom_container)?.visibility == View.VISIBLE }
        return main.getCurrentFragment() as CustomizeFragment
    }

    /**
     * The bitmap currently displayed in the screen's preview.
     */
    private fun shown(view: View) = (view.findViewById<ImageView>(R.id.imageView2).drawable as BitmapDrawable).bitmap

    /**
     * In the processed pictures these tests make, (10, 10) falls on ink and the point 5 pixels in
     * from the bottom right falls on paper.
     */
    private fun ink(bitmap: Bitmap) = bitmap.getPixel(10, 10)

    private fun paper(bitmap: Bitmap) = bitmap.getPixel(bitmap.width - 5, bitmap.height - 5)

    @Test
    fun launchStartsMainActivityAndCountsTheSession() {
        val app = RuntimeEnvironment.getApplication()
        // The session count is stored as a string. Starting from 5, it should become 6, and the
        // start event reports the earlier 5.
        app.getSharedPreferences("ss-pref", Context.MODE_PRIVATE).edit().putString("key_session_count", "5").commit()
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(SplashActivity::class.java.name, launcher.component!!.className)
        // The splash finishes itself at once and starts MainActivity, which is then built from
        // that same intent.
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launcher).setup().get()
        assertTrue(splash.isFinishing)
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        val prefs = main.getSharedPreferences("ss-pref", Context.MODE_PRIVATE)
        waitFor { main.getCurrentFragment() is HomeFragment && prefs.getString("key_session_count", null) == "6" }
        assertTrue(events().contains("event ss_activity_start Bundle[{value_str_1=5}]"))
        assertTrue(events().contains("event ss_page_view Bundle[{name=home_screen}]"))
    }

    @Test
    fun galleryImportOpensConfirmOrToastsWithoutData() {
        val main = home()
        main.findViewById<ImageButton>(R.id.button_first).performClick()
        val request = shadowOf(main).nextStartedActivityForResult
        // Request code 2 is the gallery pick, and the app wraps the GET_CONTENT picker for images
        // in a chooser.
        assertEquals(2, request.requestCode)
        val picker = request.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_GET_CONTENT, picker.action)
        assertEquals("image/*", picker.type)

        // A result with no data gives the failure toast and leaves the home screen in place.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, Intent())
        assertEquals("Failed to get image, please try again", ShadowToast.getTextOfLatestToast())
        assertTrue(main.getCurrentFragment() is HomeFragment)

        import(main)
        waitFor { main.getCurrentFragment() is ConfirmFragment && main.fragmentHolder != null }
        // Loading reads the picture and its Exif data each through its own stream, and closes both.
        assertEquals(2, opened.size)
        assertEquals(opened.toSet(), closed.toSet())
    }

    @Test
    fun cameraAsksPermissionThenCapturesAndOpensConfirm() {
        val main = home()
        val camera = ComponentName("camera.app", "camera.app.Capture")
        // Registering a camera activity lets the capture intent resolve.
        shadowOf(main.packageManager).addActivityIfNotPresent(camera)
        shadowOf(main.packageManager).addIntentFilterForActivity(camera, IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE).apply { addCategory(Intent.CATEGORY_DEFAULT) })

        main.findViewById<ImageButton>(R.id.button_second).performClick()
        // Without the permission, the tap only asks for it. The request shows up both as the
        // requested permission and as an activity started for result, each with code 3.
        assertEquals(3, shadowOf(main).lastRequestedPermission.requestCode)
        assertEquals(3, shadowOf(main).nextStartedActivityForResult.requestCode)

        shadowOf(main.application).grantPermissions(Manifest.permission.CAMERA)
        // Answering "granted" starts the capture with request code 1 and an output URI from the
        // app's FileProvider, the same string that is kept in cameraImagePath.
        main.onRequestPermissionsResult(3, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_GRANTED))
        var capture: org.robolectric.shadows.ShadowActivity.IntentForResult? = null
        waitFor { shadowOf(main).nextStartedActivityForResult?.also { capture = it } != null }
        assertEquals(1, capture!!.requestCode)
        val output = capture!!.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        assertEquals("com.dravetec.png.fileprovider", output.authority)
        assertEquals(output.toString(), main.cameraImagePath)
        // The capture file created in the pictures folder is filled with a picture, as a camera
        // app would do.
        val photo = main.getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!.listFiles()!!.single()
        photo.writeBytes(picture())

        // Tapping again with the permission held starts the capture straight away.
        main.findViewById<ImageButton>(R.id.button_second).performClick()
        waitFor { shadowOf(main).nextStartedActivityForResult?.requestCode == 1 }
        // The second tap sets a new path; the folder still holds a single file, which is filled
        // again.
        val path = main.cameraImagePath
        main.getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!.listFiles()!!.single().writeBytes(picture())

        // The camera returns no data, so the app reads the saved file: confirm opens with that
        // path as imageUrl, and cameraImagePath is cleared.
        shadowOf(main).receiveResult(capture!!.intent, Activity.RESULT_OK, null)
        waitFor { main.getCurrentFragment() is ConfirmFragment && main.fragmentHolder != null }
        assertEquals(path, main.getCurrentFragment()!!.requireArguments().getString("imageUrl"))
        assertNull(main.cameraImagePath)
    }

    @Test
    fun shareAppStartsTextChooser() {
        val main = home()
        // Sharing the app sends plain text through a chooser and logs the click.
        main.findViewById<ImageButton>(R.id.button_share).performClick()
        val chooser = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("text/plain", send.type)
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.contains("Download Signature Scanner!"))
        assertTrue(events().contains("event element_clicked Bundle[{name=home_share_app}]"))
    }

    @Test
    fun confirmShowsProcessedInkAndGoesBack() {
        val main = home()
        val view = confirm(main).requireView()
        // The progress bar hides when processing ends. The preview then shows the same processed
        // bitmap instance, with the ink in the primary colour over transparent paper and the
        // buttons fully opaque.
        waitFor { view.findViewById<ProgressBar>(R.id.progress_indeterminate).visibility == View.GONE }
        val processed = main.fragmentHolder!!.processed
        assertTrue(shown(view) === processed)
        assertEquals(primary, ink(processed))
        assertEquals(0, paper(processed))
        assertEquals(1f, view.findViewById<View>(R.id.confirm_buttons).alpha)
        assertTrue(events().contains("event crop_ratio_v2 Bundle[{value_str_1=17}]"))

        // The first button on confirm goes back home.
        view.findViewById<ImageButton>(R.id.button_first).performClick()
        waitFor { main.getCurrentFragment() is HomeFragment }
    }

    @Test
    fun confirmWithoutInkOrPictureReturnsHome() {
        val main = home()
        import(main, picture(ink = false))
        waitFor { ShadowToast.getTextOfLatestToast()?.startsWith("Could not detect signature") == true }
        waitFor { main.getCurrentFragment() is HomeFragment }
        assertTrue(events().contains("event op_finished Bundle[{name=confirm_image_failed_illarg}]"))

        // A picture that can't be read is reported as a non-fatal and also returns home.
        main.findViewById<ImageButton>(R.id.button_first).performClick()
        val request = shadowOf(main).nextStartedActivityForResult
        // A file URI with no file behind it makes opening throw FileNotFoundException, which is
        // logged to Crashlytics.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("file:///missing.png")))
        waitFor { events().contains("event op_finished Bundle[{name=confirm_image_failed}]") }
        waitFor { main.getCurrentFragment() is HomeFragment }
        assertEquals("Failed to get image, please try again", ShadowToast.getTextOfLatestToast())
        assertTrue(ShadowLog.getLogsForTag("FirebaseCrashlytics").any { it.throwable is java.io.FileNotFoundException })
    }

    @Test
    fun leavingConfirmBeforeLoadingEndsStopsIt() {
        val main = home()
        // The latch holds each stream open on the loading side until the test has already left
        // confirm.
        val gate = java.util.concurrent.CountDownLatch(1)
        import(main, picture(ink = false)) { gate.await() }
        waitFor { main.getCurrentFragment() is ConfirmFragment }
        main.getCurrentFragment()!!.requireView().findViewById<ImageButton>(R.id.button_first).performClick()
        waitFor { main.getCurrentFragment() is HomeFragment }
        // Releasing the gate lets loading carry on, and twenty rounds of idling give it time to
        // finish or be dropped before the checks.
        gate.countDown()
        repeat(20) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); Thread.sleep(25) }
        // The screen that was left neither reports the picture nor looks up its navigation, and
        // its cancelled loading is no failure to report.
        assertFalse(events().contains("event op_finished Bundle[{name=confirm_image_failed_illarg}]"))
        assertNull(ShadowToast.getLatestToast())
        assertTrue(ShadowLog.getLogsForTag("FirebaseCrashlytics").isEmpty())
        assertTrue(main.getCurrentFragment() is HomeFragment)
    }

    @Test
    fun customizeRecoloursAndChangesBackground() {
        val main = home()
        val fragment = customize(main)
        val view = fragment.requireView()
        // The fourth colour button recolours the ink to #E50000.
        view.findViewById<LinearLayout>(R.id.color_buttons).getChildAt(3).performClick()
        waitFor { ink(shown(view)) == Color.parseColor("#E50000") }

        val background = view.findViewById<ImageView>(R.id.background_image)
        // Checking the box shows the background image behind a preview with transparent paper.
        // Unchecking it hides the image and turns the paper white, and the preview still shows the
        // fragment's processed bitmap.
        view.findViewById<CheckBox>(R.id.background_checkbox).performClick()
        waitFor { background.visibility == View.VISIBLE }
        assertEquals(0, paper(shown(view)))
        view.findViewById<CheckBox>(R.id.background_checkbox).performClick()
        waitFor { background.visibility == View.GONE }
        assertEquals(Color.WHITE, paper(shown(view)))
        assertTrue(fragment.signature!!.processed === shown(view))
    }

    @Test
    fun unpaidStaysLocked() {
        val main = home()
        val view = customize(main).requireView()
        // Without a purchase, the confirm buttons stay faded at an alpha of 0.04.
        assertEquals(0.04f, view.findViewById<View>(R.id.confirm_buttons).alpha)
        assertEquals("Make a small one time payment to enable download and share", view.findViewById<TextView>(R.id.text_unlock).text)
        // The unlock tap logs its click and then a failed payment, in that order, and the screen
        // stays locked.
        view.findViewById<ImageButton>(R.id.button_unlock).performClick()
        waitFor { events().contains("event op_finished Bundle[{name=customize_pay_fail}]") }
        assertTrue(events().indexOf("event element_clicked Bundle[{name=customize_pay_icon}]") < events().indexOf("event op_finished Bundle[{name=customize_pay_fail}]"))
        assertEquals(0.04f, view.findViewById<View>(R.id.confirm_buttons).alpha)

        // While locked, download and share do nothing: no toast appears and no activity starts,
        // even after half a second of main-looper time.
        view.findViewById<ImageButton>(R.id.button_first).performClick()
        view.findViewById<ImageButton>(R.id.button_second).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertNull(ShadowToast.getLatestToast())
        assertNull(shadowOf(main).nextStartedActivity)
    }

    /**
     * Marks full_access as purchased directly on customerState, without going through a billing
     * flow.
     */
    private fun purchase(main: MainActivity) = main.customerState!!.handlePurchases(listOf(Purchase("full_access", 1)))

    @Test
    fun downloadWritesPngAfterPurchase() {
        val main = home()
        val view = customize(main).requireView()
        purchase(main)
        // Sets the id for inserts so the MediaStore insert's URI is the one whose output stream is
        // registered next, and the saved PNG lands in png.
        shadowOf(main.contentResolver).setNextDatabaseIdForInserts(0)
        val png = ByteArrayOutputStream()
        shadowOf(main.contentResolver).registerOutputStream(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), png)
        view.findViewById<ImageButton>(R.id.button_first).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "Signature saved to your gallery" }
        val saved = android.graphics.BitmapFactory.decodeByteArray(png.toByteArray(), 0, png.size())
        // The saved image keeps the processed width. The insert is a PNG whose name starts with
        // Sign_, and the export flag is stored as the string true.
        assertEquals(main.fragmentHolder!!.processed.width, saved.width)
        val values = shadowOf(main.contentResolver).insertStatements.single().contentValues
        assertEquals("image/png", values.getAsString(MediaStore.MediaColumns.MIME_TYPE))
        assertTrue(values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME).startsWith("Sign_"))
        assertEquals("true", main.getSharedPreferences("ss-pref", Context.MODE_PRIVATE).getString("key_export_done", null))
    }

    @Test
    fun shareStartsImageChooserAfterPurchase() {
        val main = home()
        val view = customize(main).requireView()
        purchase(main)
        // Sharing sends the processed image's FileProvider URI through a chooser.
        view.findViewById<ImageButton>(R.id.button_second).performClick()
        var chooser: Intent? = null
        waitFor { shadowOf(main).nextStartedActivity?.also { chooser = it } != null }
        val send = chooser!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("image/png", send.type)
        val stream = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("com.dravetec.png.fileprovider", stream.authority)
        // Reading the stream back through the resolver decodes to the processed height.
        val bytes = main.contentResolver.openInputStream(stream)!!.readBytes()
        assertEquals(main.fragmentHolder!!.processed.height, android.graphics.BitmapFactory.decodeByteArray(bytes, 0, bytes.size).height)
    }

    @Test
    fun reviewPromptCountsDownloadsAndTakesAnswers() {
        val main = home()
        val view = customize(main).requireView()
        purchase(main)
        val prefs = main.getSharedPreferences("ss-pref", Context.MODE_PRIVATE)
        val download = view.findViewById<ImageButton>(R.id.button_first)
        // With no stored count, the first download shows no prompt.
        download.performClick()
        assertNull(ShadowDialog.getLatestDialog())

        // A stored count above 4 starts a new cycle at -1.
        prefs.edit().putString("key_review_ask_count", "5").commit()
        download.performClick()
        assertNull(ShadowDialog.getLatestDialog())
        assertEquals("0", prefs.getString("key_review_ask_count", null))

        // A stored 4 becomes 5, the prompt shows, and a Display event is logged.
        prefs.edit().putString("key_review_ask_count", "4").commit()
        download.performClick()
        val ask = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("5", prefs.getString("key_review_ask_count", null))
        assertTrue(events().contains("event feedback_trigger Bundle[{name=Display}]"))

        // Once shown, the prompt stays away for the rest of the process.
        prefs.edit().putString("key_review_ask_count", "4").commit()
        // feedbackShown blocks a second prompt even when the count calls for one, so the latest
        // dialog is still the first.
        download.performClick()
        assertTrue(ShadowDialog.getLatestDialog() === ask)

        // NO opens a thank-you dialog with a primary-coloured OK button and logs No.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val thanks = ShadowDialog.getLatestDialog() as AlertDialog
        assertNotSame(ask, thanks)
        assertEquals("Thank you!", thanks.findViewById<TextView>(R.id.alertTitle)!!.text)
        assertTrue(thanks.findViewById<TextView>(android.R.id.message)!!.text.startsWith("We really appreciate"))
        assertEquals(Color.parseColor("#0081B2"), thanks.getButton(AlertDialog.BUTTON_POSITIVE).currentTextColor)
        assertEquals("OK", (thanks.getButton(AlertDialog.BUTTON_POSITIVE) as Button).text)
        assertTrue(events().contains("event feedback_trigger Bundle[{name=No}]"))

        // YES asks Play Core for the review flow; with no Play Store here nothing further shows.
        FeedbackDialog.feedbackShown = false
        // Clearing feedbackShown and storing 4 again brings the prompt back for the YES case.
        prefs.edit().putString("key_review_ask_count", "4").commit()
        download.performClick()
        val again = ShadowDialog.getLatestDialog() as AlertDialog
        again.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(events().contains("event feedback_trigger Bundle[{name=Yes}]"))
        assertTrue(ShadowDialog.getLatestDialog() === again)
    }

    @Test
    fun resumeRefreshesPurchaseStatus() {
        // Pausing and then resuming fetches customerState again. Both states report no purchase,
        // and the not_customer event is logged once in total.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        waitFor { main.customerState != null }
        val first = main.customerState!!
        assertFalse(first.isPurchased())
        controller.pause().resume()
        waitFor { main.customerState !== first }
        assertFalse(main.customerState!!.isPurchased())
        assertEquals(1, events().count { it == "event customer_type_event Bundle[{value_str_1=not_customer}]" })
    }

    @Test
    fun lowMemoryReturnsHomeAndProcessesMemorySafely() {
        val main = home()
        val fragment = confirm(main)
        // handleLowMemory shows a toast, sets processingFlag, logs the error to Crashlytics and
        // returns home.
        fragment.handleLowMemory(OutOfMemoryError(), main)
        assertEquals("Device memory low, please try again", ShadowToast.getTextOfLatestToast())
        assertTrue(ImageProcessor.processingFlag)
        waitFor { main.getCurrentFragment() is HomeFragment }
        assertTrue(ShadowLog.getLogsForTag("FirebaseCrashlytics").any { it.throwable is OutOfMemoryError })

        // A smaller maxDimension makes loading scale the picture down first. It is restored in
        // finally, because the static would otherwise shrink the pictures in later tests.
        ImageProcessor.maxDimension = 200
        try {
            confirm(main)
            // The 400x300 picture is first scaled to 200x150, so the ink comes out half as large.
            assertEquals(100, main.fragmentHolder!!.original.width)
        } finally {
            ImageProcessor.maxDimension = 1200
        }
    }

    @Test
    fun returningHomeRecyclesTheHeldBitmap() {
        val main = home()
        val view = confirm(main).requireView()
        // Going home recycles both bitmaps held in fragmentHolder and clears the holder.
        val held = main.fragmentHolder!!
        view.findViewById<ImageButton>(R.id.button_first).performClick()
        waitFor { held.processed.isRecycled && held.original.isRecycled }
        assertNull(main.fragmentHolder)
    }
}
