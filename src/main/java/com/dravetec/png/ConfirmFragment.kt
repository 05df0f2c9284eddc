/*
 * Shows the image handed to the confirm screen, processes it off the main thread and lets the user
 * either go back or continue to customization. onViewCreated starts updateImageState in the view's
 * lifecycle scope. On success, updateImageState stores the processing result in the main
 * activity's fragmentHolder, and the continue button acts only once that holder is set. Each
 * failure path logs an analytics event, shows a toast and pops back to the home destination.
 */
package com.dravetec.png

import android.app.Activity
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.NavHostFragment
import app.ui.BaseFragment
import app.image.process.ProcessImageCoroutine
import app.image.utils.analytics
import com.google.android.flexbox.FlexboxLayout
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.roundToInt

class ConfirmFragment : BaseFragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_confirm, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        activity?.let { activity ->
            // Tied to the view, so leaving the screen before loading ends cancels the work.
            viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
                // The bitmap may be null, which updateImageState handles as a failed load rather
                // than an error.
                updateImageState(view, getImageFromBundle(activity), activity)
            }
            analytics.sender.logPageView(activity, mapOf(analytics.nameKey to "confirm_screen"))
        }

        view.findViewById<ImageButton>(R.id.button_first).setOnClickListener {
            activity?.let {
                analytics.sender.logElementClicked(it, mapOf(analytics.nameKey to "confirm_go_back"))
            }
            // Leave the confirm screen and return to the previous destination
            NavHostFragment.findNavController(this).popBackStack()
        }

        view.findViewById<ImageButton>(R.id.button_second).setOnClickListener {
            activity?.let {
                analytics.sender.logElementClicked(it, mapOf(analytics.nameKey to "confirm_image_ok"))
            }
            // Taps made before a result has been stored in fragmentHolder do nothing, so the
            // customize screen never opens without processed data.
            if (getMainActivity()?.fragmentHolder != null) {
                // Copies the current arguments so the customize destination receives the same
                // inputs this screen got.
                val bundle = Bundle(arguments)
                NavHostFragment.findNavController(this)
                        .navigate(R.id.action_ConfirmFragment_to_customizeFragment, bundle)
            }
        }
    }

    /**
     * Runs on the main thread and suspends only while the bitmap is processed on the default
     * dispatcher, so all view updates and navigation happen on the main thread.
     */
    suspend fun updateImageState(
            view: View,
            inputBitmap: Bitmap?,
            activity: Activity
    ) {
        /* When getting the image fails, go back to start */
        if (inputBitmap == null) {
            analytics.sender.logOpFinished(activity, mapOf(analytics.nameKey to "confirm_image_failed"))
            Toast.makeText(activity, "Failed to get image, please try again", Toast.LENGTH_LONG)
                    .show()
            // Pops everything above HomeFragment while keeping HomeFragment itself on the stack.
            NavHostFragment.findNavController(this).popBackStack(R.id.HomeFragment, false)
            return
        }

        try {
            // Input dimensions are read before processing so the cover ratio below compares
            // against the untouched input.
            val inputHeight = inputBitmap.height.toDouble()
            val inputWidth = inputBitmap.width.toDouble()
            // Result exposes both a processed bitmap, which is displayed, and an original bitmap,
            // which is used for the cover ratio.
            val result = withContext(Dispatchers.Default, ProcessImageCoroutine(inputBitmap))

            /* Save the data that is loaded in the background */
            getMainActivity()?.fragmentHolder = result

            view.findViewById<ImageView>(R.id.imageView2)
                .setImageBitmap(result.processed)
            view.findViewById<ProgressBar>(R.id.progress_indeterminate)
                .visibility = View.GONE
            view.findViewById<FlexboxLayout>(R.id.confirm_buttons)
                .alpha = 1f

            /* Percentage of the input area that the original result bitmap covers */
            val coverPercent = if (inputHeight > 0 && inputWidth > 0) {
                // Example: a 1000x800 input and a 500x400 original give 0.5 * 0.5 * 100 = 25. A
                // zero input dimension yields -1 instead of dividing by zero.
                val originalHeight = result.original.height.toDouble()
                val originalWidth = result.original.width.toDouble()
                (originalWidth / inputWidth) * (originalHeight / inputHeight) * 100
            } else -1.0

            /* Log to analytics */
            analytics.sender.logOpFinished(activity, mapOf(analytics.nameKey to "confirm_image_loaded"))
            analytics.sender.logEvent(
                activity,
                analytics.cropRatioEvent,
                mapOf(analytics.valueStr1Key to coverPercent.roundToInt().toString())
            )

        } catch (e: IllegalArgumentException) {
            // An IllegalArgumentException during processing is reported to the user as an
            // undetected signature.
            FirebaseCrashlytics.getInstance().recordException(e)

            analytics.sender.logOpFinished(
                activity, mapOf(analytics.nameKey to "confirm_image_failed_illarg")
            )
            Toast.makeText(
                activity,
                "Could not detect signature, make sure black or blue ink was used on a white paper",
                Toast.LENGTH_LONG
            ).show()
            NavHostFragment.findNavController(this).popBackStack(R.id.HomeFragment, false)

        } catch (e: OutOfMemoryError) {
            // OutOfMemoryError is an Error rather than an Exception, so it needs its own catch
            // clause.
            handleLowMemory(e, activity)
        }
    }
}
