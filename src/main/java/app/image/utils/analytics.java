/*
 * Sends named Firebase Analytics events, but only while loggingEnabled is true; that flag is
 * copied from the release flag when the class loads. Event names and parameter keys are static
 * strings set in the static block. Each logger method picks one event name, gets the
 * FirebaseAnalytics instance for the given context and converts the parameter map through
 * toBundle; logEvent takes the event name from the caller instead. Callers such as the image saver
 * pass single-entry maps keyed by nameKey.
 */
package app.image.utils;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import kotlin.Unit;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

public final class analytics {
  public static String pageViewEvent;
  public static String elementClickedEvent;
  public static String opFinishedEvent;
  public static String permissionEvent;
  public static String customerTypeEvent;
  public static String feedbackTriggerEvent;
  public static String cropRatioEvent;
  public static String activityStartEvent;
  public static String nameKey;
  public static String valueStr1Key;

  /**
   * Read on every log call, so clearing it at run time stops all sending. It is copied once from
   * BuildFlags and does not follow later changes to that flag.
   */
  public static boolean loggingEnabled;

  /**
   * Single shared logger instance through which all events are sent.
   */
  public static final AnalyticsLogger sender = new AnalyticsLogger(null);

  static {
    loggingEnabled = BuildFlags.isReleaseBuild;
    pageViewEvent = "ss_page_view";
    elementClickedEvent = "element_clicked";
    opFinishedEvent = "op_finished";
    permissionEvent = "permission_event";
    customerTypeEvent = "customer_type_event";
    feedbackTriggerEvent = "feedback_trigger";
    cropRatioEvent = "crop_ratio_v2";
    activityStartEvent = "ss_activity_start";
    nameKey = "name";
    valueStr1Key = "value_str_1";
  }

  public static final class AnalyticsLogger {
    public AnalyticsLogger(DefaultConstructorMarker marker) {
    }

    /**
     * Sends the page-view event. When logging is off nothing happens, not even parameter
     * conversion.
     */
    public final void logPageView(Context theContext, Map<String, ? extends Object> params) {
      if (loggingEnabled) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(theContext);
        (firebaseAnalytics).logEvent(analytics.pageViewEvent,
                this.toBundle(params));
      }

    }

    public final void logPermissionEvent(Context context, Map<String, ? extends Object> params) {
      // The context check runs before the logging flag is read, so a null context throws even when
      // logging is disabled.
      if (context == null) {
        Intrinsics.checkNotNullParameter(context, "context");
        throw null;
      }
      if (loggingEnabled) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);

        (firebaseAnalytics).logEvent(analytics.permissionEvent,
                this.toBundle(params));
      }

    }

    public final void logOpFinished(Context context, Map<String, ? extends Object> params) {
      if (context == null) {
        Intrinsics.checkNotNullParameter(context, "context");
        throw null;
      }
      if (loggingEnabled) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);

        (firebaseAnalytics).logEvent(analytics.opFinishedEvent,
                this.toBundle(params));
      }

    }

    public final void logElementClicked(Context context, Map<String, ? extends Object> params) {
      if (context == null) {
        Intrinsics.checkNotNullParameter(context, "context");
        throw null;
      }
      if (loggingEnabled) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);

        (firebaseAnalytics).logEvent(analytics.elementClickedEvent,
                this.toBundle(params));
      }

    }

    /**
     * key is used verbatim as the event name, so it must be a valid Firebase event name. Both
     * arguments are checked before the flag is read.
     */
    public final void logEvent(Context context, String key, Map<String, ? extends Object> params) {
      if (context == null) {
        Intrinsics.checkNotNullParameter(context, "context");
        throw null;
      }
      if (key == null) {
        Intrinsics.checkNotNullParameter(key, "key");
        throw null;
      }
      if (loggingEnabled) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        String eventName = key;

        (firebaseAnalytics).logEvent(eventName, this.toBundle(params));
      }

    }

    // Only String, Integer and Boolean values are copied into the bundle.
    public final Bundle toBundle(Map<String, ? extends Object> params) {
      // Values of other types, including Long, Double and null, are dropped without notice. For
      // example, {name: "req_storage", count: 3L} yields a bundle holding only name.
      Bundle result = new Bundle();
      Iterable<? extends Map.Entry<String, ? extends Object>> entries = params.entrySet();
      Collection<Unit> destination = new ArrayList<>(params.size());
      Iterator<? extends Map.Entry<String, ? extends Object>> iterator = entries.iterator();

      while (iterator.hasNext()) {
        Map.Entry<String, ? extends Object> entry = iterator.next();
        Object value = entry.getValue();
        if (value instanceof String) {
          result.putString(entry.getKey(), (String) value);
        } else if (value instanceof Integer) {
          // Integer values go in as ints; a Short or Byte is not an Integer, so it is dropped.
          result.putInt(entry.getKey(), ((Number) value).intValue());
        } else if (value instanceof Boolean) {
          result.putBoolean(entry.getKey(), ((Boolean) value).booleanValue());
        }

        destination.add(Unit.INSTANCE);
      }

      return result;
    }
  }
}
