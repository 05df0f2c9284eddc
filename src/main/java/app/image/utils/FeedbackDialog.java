/*
 * Shows a thank-you alert after feedback and recolours its buttons. showFeedbackDialog builds the
 * dialog with a single OK button whose listener does nothing, shows it, then passes it to
 * styleButtons. Buttons exist only once the dialog has been created, which is why styling runs
 * after show. Any error while recolouring is reported to Crashlytics and swallowed.
 */
package app.image.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dravetec.png.R;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class FeedbackDialog {
  public static boolean feedbackShown;

  public static final FeedbackDialog.Companion companion;

  static {
    companion = new FeedbackDialog.Companion(null);
  }

  public static final class Companion {
    public Companion(DefaultConstructorMarker marker) {
    }

    public final void styleButtons(AlertDialog alertDialog) {
      try {
        Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        if (positiveButton != null) {
          // The dialog built by showFeedbackDialog has no negative button, so the second lookup
          // returns null there and its branch is skipped.
          positiveButton.setTextColor(Color.parseColor("#0081B2"));
        }

        Button negativeButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        if (negativeButton != null) {
          negativeButton.setTextColor(Color.BLACK);
        }
      } catch (Throwable error) {
        // Reports the failure to Crashlytics as a non-fatal exception. The dialog stays shown with
        // its default colours.
        FirebaseCrashlytics.getInstance().recordException(error);
      }

    }

    /**
     * Static helper that takes the companion explicitly. The dialog uses the AppCompat light alert
     * theme, and the OK button only dismisses it.
     */
    public static final void showFeedbackDialog(FeedbackDialog.Companion companion, Context context) {
      AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Theme_AppCompat_Light_Dialog_Alert);
      String text = "Thank you!";
      builder.setTitle(text);
      text = "We really appreciate you sharing the feedback. This will help us improve the app and make sure you have a good experience.";
      builder.setMessage(text);
      text = "OK";
      DialogInterface.OnClickListener listener = (DialogInterface.OnClickListener)NoOpClickListener.instance;
      builder.setPositiveButton(text, listener);
      AlertDialog alert = builder.create();
      Intrinsics.checkExpressionValueIsNotNull(alert, "builder.create()");
      alert.show();
      companion.styleButtons(alert);
    }
  }
}
