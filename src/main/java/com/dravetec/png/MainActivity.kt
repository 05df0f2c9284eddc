/*
 * Routes a picked or captured image from the home screen to the confirm screen, counts app
 * sessions in shared preferences, refreshes purchase status on every resume, and resumes camera
 * capture or image saving once a permission is granted. Activity results use request code 1 for
 * the camera and 2 for the gallery. Permission results use code 3 for the camera and 4 for
 * storage. Each path calls getCurrentFragment to check which screen is showing before acting.
 * Background work runs in GlobalScope coroutines.
 */
package com.dravetec.png

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.PermissionChecker
import androidx.core.content.edit
import androidx.fragment.app.Fragment
import androidx.navigation.Navigation
import app.billing.BillingManager
import app.billing.updatePurchaseStatus
import app.camera.TakePictureCoroutine
import app.image.ProcessedBitmap
import app.image.utils.analytics
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MainActivity : AppCompatActivity() {
    companion object {
        val defaultRequestCode = 0
    }

    @JvmField
    var fragmentHolder: ProcessedBitmap? = null
    /**
     * Used as the image location for request code 1. It is reset after any non-cancelled result
     * that arrives while HomeFragment is showing.
     */
    var cameraImagePath: String? = null
    /**
     * Null until the first onResume coroutine finishes. Each resume then replaces it with a new,
     * refreshed BillingManager.
     */
    var customerState: BillingManager? = null
    /**
     * Makes sure the customer-type event is logged only once per activity instance.
     */
    var firstResume = true

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // A cancelled result returns before anything else runs, so cameraImagePath keeps its
        // value.
        if (resultCode == Activity.RESULT_CANCELED) {
            return
        }

        val currentFragment = getCurrentFragment()
        if (currentFragment is HomeFragment) {
            val bundle = Bundle()
            // Code 2 takes the content URI from the returned intent, and code 1 uses the stored
            // camera path. Any other code gives null, which leads to the failure toast.
            val imagePath = when (requestCode) {
                2 -> {
                    val logger = analytics.sender
                    logger.logOpFinished(this, mapOf(analytics.nameKey to "home_image_imported_gallery"))
                    intent?.data?.toString()
                }
                1 -> {
                    val logger = analytics.sender
                    logger.logOpFinished(this, mapOf(analytics.nameKey to "home_image_imported_camera"))
                    cameraImagePath
                }
                else -> null
            }
            cameraImagePath = null
            if (imagePath != null) {
                val logger = analytics.sender
                bundle.putString("imageUrl", imagePath)
                logger.logOpFinished(this, mapOf(analytics.nameKey to "home_image_imported"))
                GlobalScope.launch(Dispatchers.Main) {
                    // After the 200 ms wait the current fragment is checked again, so navigation
                    // is skipped if HomeFragment is no longer showing.
                    delay(200)
                    val newFragment = getCurrentFragment()
                    if (newFragment is HomeFragment) {
                        Navigation.findNavController(this@MainActivity, R.id.nav_host_fragment).navigate(
                            R.id.action_HomeFragment_to_ConfirmFragment,
                            bundle
                        )
                    }
                }
            } else {
                Toast.makeText(this, "Failed to get image, please try again", Toast.LENGTH_LONG).show()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_SECURE
        )

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {
            window.navigationBarColor = Color.BLACK
        }

        GlobalScope.launch(Dispatchers.IO) {
            val appContext = this@MainActivity
            // The count is stored as a string, and an absent value counts as 1. On first launch 1
            // is logged and "2" is saved for the next session.
            val sessionCount = getSharedPreferences("ss-pref", Context.MODE_PRIVATE)
                .getString("key_session_count", null)?.toInt() ?: 1

            analytics.sender.logEvent(
                appContext,
                analytics.activityStartEvent,
                mapOf(analytics.valueStr1Key to sessionCount.toString())
            )

            // commit = true writes to disk synchronously, which blocks only this IO-dispatcher
            // coroutine.
            getSharedPreferences("ss-pref", Context.MODE_PRIVATE).edit(commit = true) {
                putString("key_session_count", (sessionCount + 1).toString())
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 3) {
            // An empty grantResults array gives null here, so a dismissed request does nothing.
            if (grantResults.firstOrNull() == PermissionChecker.PERMISSION_GRANTED) {
                analytics.sender.logPermissionEvent(this, mapOf(analytics.nameKey to "granted_camera"))
                GlobalScope.launch(block = TakePictureCoroutine(this@MainActivity))
            }
        } else if (requestCode == 4) {
            if (grantResults.firstOrNull() == PermissionChecker.PERMISSION_GRANTED) {
                analytics.sender.logPermissionEvent(this, mapOf(analytics.nameKey to "granted_storage"))
                val currentFragment = getCurrentFragment()
                // Saving runs only if the customize screen is still the visible destination when
                // the grant arrives.
                if (currentFragment is CustomizeFragment) {
                    currentFragment.saveImage(this)
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        GlobalScope.launch(Dispatchers.IO) {
            val context = this@MainActivity
            val result = BillingManager(context)
            withContext(Dispatchers.IO) {
                result.updatePurchaseStatus()
            }

            // The purchase status is read only after updatePurchaseStatus has finished, so the
            // logged customer type reflects the refreshed state.
            if (firstResume) {
                firstResume = false
                val isPurchased = if (result.isPurchased()) "customer" else "not_customer"
                analytics.sender.logEvent(context, analytics.customerTypeEvent, mapOf(analytics.valueStr1Key to isPurchased))
            }
            customerState = result
        }
    }

    fun getCurrentFragment(): Fragment? {
        // The first fragment in the activity is taken as the navigation host, and its first child
        // as the displayed destination. If either list is empty, the result is null.
        return supportFragmentManager.fragments.firstOrNull()?.childFragmentManager?.fragments?.firstOrNull()
    }
}
