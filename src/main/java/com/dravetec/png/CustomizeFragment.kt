/*
 * Shows a processed signature image and lets the user recolour it, toggle a background, save it to
 * the gallery or share it, with save and share gated by the unlock state. On view creation a
 * coroutine on the main thread either reuses the bitmap cached on MainActivity or processes the
 * bundled image on a background dispatcher, stores it in signature, and then builds the colour
 * buttons and unlock controls. The click and checkbox listeners read and replace signature, and
 * the mutex serializes background changes. Exports record a flag in the "ss-pref" preferences,
 * which the download path later reads to decide whether to show a review prompt.
 */
package com.dravetec.png

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.findNavController
import com.google.android.flexbox.FlexboxLayout
import com.google.android.flexbox.JustifyContent
import com.google.firebase.crashlytics.FirebaseCrashlytics
import app.ui.BaseFragment
import app.ui.ColorChangeListener
import app.ui.MediaScanListener
import app.ui.NoOpClickListener
import app.ui.PayIconClickListener
import app.image.ProcessedBitmap
import app.image.process.ChangeBackgroundCoroutine
import app.image.process.ProcessImageCoroutine
import app.image.utils.FeedbackDialog
import app.image.utils.FileHelper
import app.image.utils.ImageSaveCoroutine
import app.image.utils.ReviewDialogClickListener
import app.image.utils.analytics
import sign.png.error.ImageProcessingException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import java.io.File
import java.util.Date

class CustomizeFragment : BaseFragment() {

    /**
     * Shares the current image through the system chooser once the fragment reports itself
     * unlocked; it does nothing while locked or before signature is set.
     */
    class ShareClickListener(private val activity: FragmentActivity, private val fragment: CustomizeFragment) : View.OnClickListener {
        override fun onClick(v: View?) {
            if (!fragment.isUnlocked()) {
                return
            }

            analytics.sender.logElementClicked(activity, mapOf(analytics.nameKey to "customize_share"))

            GlobalScope.launch(Dispatchers.Main) {
                try {
                    val fileHolder = fragment.signature ?: return@launch

                    val bitmap = fileHolder.processed
                    // The file is written on the Default dispatcher; a null result is turned into
                    // an exception so that it reaches the catch block below and shows the retry
                    // toast.
                    val file = withContext(Dispatchers.Default) { FileHelper.saveImage(activity, bitmap) } ?: throw NullPointerException("file")

                    val sendIntent = Intent().apply {
                        action = Intent.ACTION_SEND
                        type = "image/png"
                        // FileProvider.getUriForFile throws when the authority or path is not
                        // declared for the provider; that exception is also handled by the catch
                        // below.
                        putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity, "com.dravetec.png.fileprovider", file))
                    }
                    activity.startActivity(Intent.createChooser(sendIntent, "Share image"))

                    // The export flag is written once the chooser has been started, whether or not
                    // the user completes the share.
                    markExportDone(fragment, activity)

                    analytics.sender.logOpFinished(activity, mapOf(analytics.nameKey to "customize_share_image"))
                } catch (exception: Exception) {
                    FirebaseCrashlytics.getInstance().recordException(exception)
                    Toast.makeText(
                        activity,
                        "Something went wrong, please try again",
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
        }
    }

    /**
     * Starts the gallery save and may then show a one-time review dialog before recording that an
     * export happened.
     */
    class DownloadClickListener(private val activity: FragmentActivity, private val fragment: CustomizeFragment) : View.OnClickListener {
        override fun onClick(v: View?) {
            if (!fragment.isUnlocked()) {
                return
            }

            analytics.sender.logElementClicked(activity, mapOf(analytics.nameKey to "customize_download"))

            // saveImage only launches a coroutine, so the review logic below runs before the file
            // has been written.
            fragment.saveImage(activity)

            // The review prompt is considered only after an earlier export has been recorded and
            // only once per process, because FeedbackDialog.feedbackShown is set and never cleared here.
            if (activity.getSharedPreferences("ss-pref", Context.MODE_PRIVATE).getString("key_export_done", null) == "true" &&
                !FeedbackDialog.feedbackShown
            ) {
                // The review prompt is shown when the counter reaches 4
                val counter = activity.getSharedPreferences("ss-pref", Context.MODE_PRIVATE).getString("key_review_ask_count", null)?.let {
                    // Trace of the stored counter: no value gives 4, so the dialog shows and 5 is
                    // stored; on the next qualifying tap 5 becomes -1 and 0 is stored; then 0, 1,
                    // 2 and 3 are stored in turn, and reading back 4 shows the dialog again. A
                    // non-numeric stored value makes parseInt throw.
                    val value = Integer.parseInt(it)
                    if (value > 4) -1 else value
                } ?: 4

                if (counter == 4) {
                    FeedbackDialog.feedbackShown = true

                    analytics.sender.logEvent(activity, analytics.feedbackTriggerEvent, mapOf(analytics.nameKey to "Display"))

                    val alertDialog = AlertDialog.Builder(activity, R.style.Theme_AppCompat_Light_Dialog_Alert).apply {
                        setMessage("Do you find the app useful and good at what is does? Your feedback will help us improve the app.")
                        setTitle("Are you happy?")
                        setCancelable(false)
                        setPositiveButton("YES", ReviewDialogClickListener(0, activity))
                        setNegativeButton("NO", ReviewDialogClickListener(1, activity))
                    }.create()
                    // getButton returns the buttons only after show(), so the text colours are
                    // applied after the dialog is displayed.
                    alertDialog.show()
                    try {
                        val positiveButton: Button? = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
                        positiveButton?.setTextColor(Color.parseColor("#0081B2"))

                        val negativeButton: Button? = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                        negativeButton?.setTextColor(Color.BLACK)
                    } catch (t: Throwable) {
                        FirebaseCrashlytics.getInstance().recordException(t)
                    }
                }

                val next = (counter + 1).toString()

                activity.getSharedPreferences("ss-pref", Context.MODE_PRIVATE).apply {
                    edit().also { e -> e.putString("key_review_ask_count", next) }.commit()
                }
            }

            // This runs after the check above, so on the very first download with no earlier share
            // the flag is still unset and no prompt appears.
            markExportDone(fragment, activity)
        }
    }

    /**
     * Re-renders the image with or without a background when the checkbox changes, and shows or
     * hides the background ImageView to match.
     */
    class BackgroundCheckedListener(
        private val fragment: CustomizeFragment,
        private val view: View
    ) : CompoundButton.OnCheckedChangeListener {

        override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
            GlobalScope.launch(Dispatchers.Main) {
                // The cast fails if the host is not MainActivity, and only OutOfMemoryError is
                // caught below.
                val activity = fragment.activity as MainActivity

                // Holding the mutex keeps rapid toggles from running in parallel, so each change
                // starts from the signature stored by the one before it.
                fragment.mutex.withLock {
                    try {
                        fragment.signature?.let { fileHolder ->
                            val visibility: Int
                            val base: Int
                            // The checked state selects base 0 with a visible background view, and
                            // unchecked selects base -1 with the view gone.
                            if (isChecked) {
                                base = 0
                                visibility = View.VISIBLE
                            } else {
                                base = -1
                                visibility = View.GONE
                            }

                            val result = withContext(Dispatchers.Default, ChangeBackgroundCoroutine(fileHolder, base, null) as suspend CoroutineScope.() -> ProcessedBitmap)
                            fragment.signature = result

                            val imageView = view.findViewById<ImageView>(R.id.background_image)
                            imageView.visibility = visibility

                            fragment.showImage(view, result.processed, activity)

                            if (fragment.needsLayoutUpdate) {
                                // The flag is cleared before updateUnlockUi, so isUnlocked then
                                // depends only on the purchase state when it re-evaluates the
                                // layout.
                                fragment.needsLayoutUpdate = false
                                fragment.updateUnlockUi(view)
                            }

                            analytics.sender.logElementClicked(activity, mapOf(analytics.nameKey to "customize_background_change"))
                        }
                    } catch (e: OutOfMemoryError) {
                        fragment.handleLowMemory(e, activity)
                    }
                }
            }
        }

    }

    /**
     * The image currently displayed. Every listener reads it, the background toggle replaces it,
     * and it is cleared when the view is destroyed, so pending actions that find it null simply
     * return.
     */
    var signature: ProcessedBitmap? = null
    /**
     * While no purchase is recorded, isUnlocked returns this value directly.
     */
    var needsLayoutUpdate = false
    /**
     * Guards the read-process-write of signature in BackgroundCheckedListener.
     */
    val mutex = Mutex()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_customize, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        
        // Dropping the bitmap reference makes coroutines still in flight fall through their null
        // checks instead of working on a stale image.
        signature = null

        val activity = getMainActivity()
        activity?.findViewById<RelativeLayout>(R.id.main_loader)?.visibility = View.GONE
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val activity = activity

        if (activity != null) {
            analytics.sender.logPageView(activity, mapOf(analytics.nameKey to "customize_screen"))

            // Loading runs in a coroutine, while the download and share listeners below are
            // attached right away; until signature is set they return without action.
            GlobalScope.launch(Dispatchers.Main) {
                try {
                    val mainActivity = activity as MainActivity

                    val fileHolder = mainActivity.fragmentHolder
                    when (fileHolder) {
                        null -> {
                            val bitmap = getImageFromBundle(mainActivity)
                            if (bitmap != null) {
                                // The processed result is cached on the activity, so a later view
                                // of this fragment reuses it instead of processing the bundle
                                // again.
                                val result = withContext(Dispatchers.Default, ProcessImageCoroutine(bitmap))

                                mainActivity.fragmentHolder = result
                                signature = result

                                showImage(view, result.processed, mainActivity)
                            }
                        }
                        else -> {
                            signature = fileHolder

                            showImage(view, fileHolder.processed, mainActivity)
                        }
                    }

                    if (signature != null) {
                        analytics.sender.logOpFinished(activity, mapOf(analytics.nameKey to "customize_image_loaded"))
                    }

                    setupColorButtons(this@CustomizeFragment, view, mainActivity)

                    view.findViewById<ImageButton>(R.id.button_unlock).let { image ->
                        image.setOnClickListener(PayIconClickListener(this@CustomizeFragment, view))
                    }

                    view.findViewById<ImageButton>(R.id.button_video).let { image ->
                        image.setOnClickListener(NoOpClickListener.INSTANCE)
                    }

                    // Applies the locked or unlocked layout only after the image and colour
                    // buttons are in place, which also reveals bottom_container.
                    updateUnlockUi(view)
                } catch (e: OutOfMemoryError) {
                    handleLowMemory(e, activity)
                }
            }

            view.findViewById<ImageButton>(R.id.button_first).setOnClickListener(DownloadClickListener(activity, this))
            view.findViewById<ImageButton>(R.id.button_second).setOnClickListener(ShareClickListener(activity, this))
        }

        // The checkbox listener is attached even when no activity is available; it reads
        // fragment.activity when it fires.
        view.findViewById<CheckBox>(R.id.background_checkbox).let { checkBox ->
            checkBox.setOnCheckedChangeListener(BackgroundCheckedListener(this, view))
        }
    }

    /**
     * Returns true when customerState reports a purchase; otherwise returns needsLayoutUpdate, and
     * a missing activity or customerState counts as not purchased.
     */
    fun isUnlocked(): Boolean {
        return if (getMainActivity()?.customerState?.isPurchased() == true) {
            true
        } else {
            needsLayoutUpdate
        }
    }

    fun saveImage(activity: Activity) {
        GlobalScope.launch(Dispatchers.Main) {
            try {
                // The name uses the current time in epoch milliseconds, for example
                // Sign_1700000000000, so saves made in different milliseconds do not share a name.
                val name = "Sign_${Date().time}"

                val fileHolder = signature ?: return@launch

                val file = withContext(Dispatchers.Default, ImageSaveCoroutine(activity, name, fileHolder.processed, null) as suspend CoroutineScope.() -> File?)

                // The success toast appears before the media scan is requested.
                Toast.makeText(activity, "Signature saved to your gallery", Toast.LENGTH_LONG).show()

                scanSavedFile(this@CustomizeFragment, activity, file, "$name.png")

                analytics.sender.logOpFinished(activity, mapOf(analytics.nameKey to "customize_download_image"))
            } catch (exception: ImageProcessingException) {
                // Ignore
            } catch (exception: Exception) {
                FirebaseCrashlytics.getInstance().recordException(exception)
                Toast.makeText(
                    activity,
                    "Something went wrong, please try again",
                    Toast.LENGTH_LONG
                ).show()
            }
        }
    }

    /**
     * A null bitmap counts as a failed load: the user is told and the back stack is popped to
     * HomeFragment, keeping HomeFragment itself.
     */
    suspend fun showImage(view: View, processed: Bitmap?, activity: Activity) {
        if (processed != null) {
            view.findViewById<ImageView>(R.id.imageView2).setImageBitmap(processed)

            val progress = view.findViewById<ProgressBar>(R.id.progress_indeterminate)
            progress.visibility = View.GONE
        } else {
            Toast.makeText(
                activity,
                "Failed to get image, please try again",
                Toast.LENGTH_LONG
            ).show()

            findNavController().popBackStack(R.id.HomeFragment, false)
        }
    }

    /**
     * Switches the export row between the unlocked and locked layouts; in both cases
     * bottom_container is shown last, so it appears only once its contents are set.
     */
    fun updateUnlockUi(view: View) {
        if (isUnlocked()) {
            val flexboxLayout = view.findViewById<FlexboxLayout>(R.id.confirm_buttons)
            flexboxLayout.alpha = 1.0f
            flexboxLayout.justifyContent = JustifyContent.SPACE_EVENLY

            view.findViewById<LinearLayout>(R.id.container_unlock).visibility = View.GONE

            view.findViewById<View>(R.id.export_separator).visibility = View.GONE

            val text = view.findViewById<TextView>(R.id.text_unlock)
            text.text = "Download or share the image to use with any signing app"
        } else {
            val flexboxLayout = view.findViewById<FlexboxLayout>(R.id.confirm_buttons)
            // At alpha 0.04 the export buttons are nearly invisible, yet their click listeners
            // remain attached and rely on the isUnlocked check instead.
            flexboxLayout.alpha = 0.04f
            flexboxLayout.justifyContent = JustifyContent.CENTER

            view.findViewById<LinearLayout>(R.id.container_unlock).visibility = View.VISIBLE

            val separator = view.findViewById<View>(R.id.export_separator)
            separator.visibility = View.VISIBLE

            val text = view.findViewById<TextView>(R.id.text_unlock)

            val video = view.findViewById<ImageButton>(R.id.button_video)

            val videoSeparator = view.findViewById<View>(R.id.video_button_separator)

            text.text = "Make a small one time payment to enable download and share"

            video.visibility = View.GONE
            videoSeparator.visibility = View.GONE
            // The separator gets fresh FlexboxLayout params of 250 by 0 pixels, replacing any
            // params from the layout file.
            separator.layoutParams = FlexboxLayout.LayoutParams(250, 0)
        }

        view.findViewById<RelativeLayout>(R.id.bottom_container).visibility = View.VISIBLE
    }

    companion object {

        const val DEFAULT_INDEX = 0

        /**
         * Appends one tinted round ImageButton per colour to color_buttons; each call adds five
         * more buttons, so it runs once per created view.
         */
        private fun setupColorButtons(fragment: CustomizeFragment, view: View, activity: Activity) {
            val colors = arrayOf(
                Color.BLACK,
                Color.DKGRAY,
                Color.parseColor("#0081B2"),  // blue
                Color.parseColor("#E50000"),  // red
                Color.parseColor("#00B100")   // green
            )

            val linearLayout = view.findViewById<LinearLayout>(R.id.color_buttons)

            for (color in colors) {
                val button = ImageButton(activity)

                button.background = activity.getResources().getDrawable(R.drawable.rounded_button, null)
                // SRC_ATOP paints the chosen colour over the drawable's opaque pixels, keeping its
                // rounded shape.
                button.background.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP)

                // Set the layout parameters
                val params = LinearLayout.LayoutParams(70, 70)
                params.setMargins(16, 0, 16, 0)

                // Add the button to the LinearLayout
                button.setOnClickListener(ColorChangeListener(color, fragment, activity, view))
                linearLayout.addView(button, params)
            }
        }

        /**
         * Stores the string "true", which is the exact value DownloadClickListener compares
         * against; commit writes it synchronously before returning.
         */
        private fun markExportDone(fragment: CustomizeFragment, activity: Activity) {
            activity.getSharedPreferences("ss-pref", Context.MODE_PRIVATE).apply {
                edit().also { e -> e.putString("key_export_done", "true") }.commit()
            }
        }

        private fun scanSavedFile(fragment: CustomizeFragment, activity: Activity, file: File?, name: String) {
            // Before Android 10 the saved file is announced with a scan broadcast
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && file != null) {
                val mediaScanIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                val contentUri = Uri.fromFile(file)
                mediaScanIntent.data = contentUri
                activity.sendBroadcast(mediaScanIntent)
            } else {
                // The path passed to the scanner is only the name with .png and carries no
                // directory.
                MediaScannerConnection.scanFile(
                    activity,
                    arrayOf<String>(name),
                    null,
                    MediaScanListener.INSTANCE
                )
            }
        }

    }

}
