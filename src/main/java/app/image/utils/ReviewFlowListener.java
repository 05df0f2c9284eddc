package app.image.utils;

import android.app.Activity;
import android.content.Intent;

import com.google.android.play.core.common.PlayCoreDialogWrapperActivity;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManagerImpl;
import com.google.android.play.core.review.ReviewResultReceiver;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;
import com.google.android.play.core.tasks.TaskCompletionSource;

import kotlin.jvm.internal.Intrinsics;

/**
 * When review info arrives, this starts the Play in-app review flow through the wrapper activity.
 */
public final class ReviewFlowListener<ResultT> implements OnCompleteListener<ReviewInfo> {
  public final ReviewManagerImpl reviewManager;
  public final Activity activity;

  @Override
  public final void onComplete(Task<ReviewInfo> task) {
    if (task == null) {
      Intrinsics.throwParameterIsNullException("task");
      throw null;
    } else {
      // A failed task shows nothing and reports nothing.
      if (task.isSuccessful()) {
        ReviewInfo reviewInfo = (ReviewInfo)task.getResult();
        ReviewManagerImpl manager = this.reviewManager;
        Activity activity = this.activity;

        Intent intent = new Intent(activity, PlayCoreDialogWrapperActivity.class);
        intent.putExtra("confirmation_intent", reviewInfo.a());
        // Passes the caller's system UI flags so the review window matches the current screen.
        intent.putExtra("window_flags", activity.getWindow().getDecorView().getWindowSystemUiVisibility());
        // A new source is created for each launch. The receiver completes it on the manager's
        // handler.
        TaskCompletionSource resultReceiver = new TaskCompletionSource<>();
        intent.putExtra("result_receiver", new ReviewResultReceiver(manager.handler,
            resultReceiver));
        activity.startActivity(intent);
      }

    }
  }

  public ReviewFlowListener(ReviewManagerImpl reviewManager, Activity activity) {
    this.reviewManager = reviewManager;
    this.activity = activity;
  }
}
