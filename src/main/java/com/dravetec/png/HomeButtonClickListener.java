/*
 * Handles taps on the three home-screen buttons, choosing the behavior from the action code given
 * at construction. Code 0 opens a system image picker, 1 starts the camera capture coroutine or
 * asks for the camera permission, and 2 opens a share sheet with a promotional text. The target is
 * cast to HomeFragment, and its hosting activity launches each intent. Each handled branch also
 * records a click event through the shared analytics sender.
 */
package com.dravetec.png;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.camera.TakePictureCoroutine;
import app.image.utils.analytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.text.StringsKt;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.GlobalScope;

import java.util.Collections;
import java.util.Map;

public final class HomeButtonClickListener implements View.OnClickListener {
    // 0 = gallery, 1 = camera, 2 = share
    public final int action;
    public final Object target;

    /**
     * The action code is not checked here, so an unknown code only fails when the button is
     * tapped.
     */
    public HomeButtonClickListener(int i, Object obj) {
        this.action = i;
        this.target = obj;
    }

    @Override
    public final void onClick(View view) {
        int i = this.action;
        if (i != 0) {
            if (i != 1) {
                if (i != 2) {
                    // Any code other than 0, 1 or 2 ends here with a NullPointerException.
                    throw null;
                }
                // getActivity is null while the fragment is detached, and then the share tap does
                // nothing.
                Context context = ((HomeFragment) this.target).getActivity();
                if (context != null) {
                    analytics.AnalyticsLogger logger = analytics.sender;
                    Map map = Collections.singletonMap(analytics.nameKey, "home_share_app");
                    logger.logElementClicked(context, map);
                    // A failure while building or launching the share chooser, such as no app
                    // accepting the intent, is sent to Crashlytics and the app keeps running.
                    try {
                        Intent intent = new Intent("android.intent.action.SEND");
                        intent.setType("text/plain");
                        intent.putExtra("android.intent.extra.SUBJECT", "Signature Scanner");
                        // trimIndent drops the blank first and last lines and the shared leading
                        // spaces, so only the message and store link are sent.
                        intent.putExtra("android.intent.extra.TEXT",
                                StringsKt.trimIndent(new StringBuilder().append("\n                    ")
                                .append("\nGenerate a real looking digital signature with your camera today.\n\nDownload Signature Scanner!\n\n")
                                .append("https://play.google.com/store/apps/details?id=com.dravetec.png\n                    \n                    \n                    ")
                                .toString()));
                        // The chooser shows the app picker on every tap, even if the user has set
                        // a default share app.
                        Intent chooser = Intent.createChooser(intent, "choose one");
                        context.startActivity(chooser, null);
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }
                return;
            }
            Activity activity = ((HomeFragment) this.target).getActivity();
            // The instanceof test also rejects a null activity, so a tap while detached is
            // ignored.
            if (activity instanceof Activity) {
                if (activity.checkSelfPermission("android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED) {
                    BuildersKt.launch(GlobalScope.INSTANCE, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new TakePictureCoroutine(activity, null));
                } else {
                    analytics.AnalyticsLogger logger = analytics.sender;
                    Map map = Collections.singletonMap(analytics.nameKey, "req_camera");
                    logger.logPermissionEvent(activity, map);
                    // Request code 3 identifies this request in the activity's permission-result
                    // callback, and the camera does not start until the user taps again.
                    activity.requestPermissions(new String[]{"android.permission.CAMERA"}, 3);
                }
                // This runs after either branch, so the click is logged whether or not the camera
                // actually opened.
                analytics.AnalyticsLogger logger = analytics.sender;
                Map map = Collections.singletonMap(analytics.nameKey, "home_open_camera");
                logger.logElementClicked(activity, map);
            }
            return;
        }
        FragmentActivity fragmentActivity = ((HomeFragment) this.target).getActivity();
        if (fragmentActivity instanceof Activity) {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction("android.intent.action.GET_CONTENT");
            Intent chooser = Intent.createChooser(intent, "Select Picture");
            // The picker is started from the activity, not the fragment, so the chosen image
            // arrives in the activity's onActivityResult with request code 2.
            fragmentActivity.startActivityForResult(chooser, 2, null);
            analytics.AnalyticsLogger logger = analytics.sender;
            Map map = Collections.singletonMap(analytics.nameKey, "home_open_gallery");
            logger.logElementClicked(fragmentActivity, map);
        }
    }
}
