/*
 * Completion callback for a Play review-info request. On success it hands the obtained ReviewInfo,
 * together with the stored activity, to the same ReviewManager to launch the review. An
 * unsuccessful task is ignored without any report.
 */
package app.image.utils;

import android.app.Activity;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;

import kotlin.jvm.internal.Intrinsics;

/**
 * When review info arrives, this starts the Play in-app review flow.
 */
public final class ReviewFlowListener<ResultT> implements OnCompleteListener<ReviewInfo> {
  public final ReviewManager reviewManager;
  public final Activity activity;

  @Override
  public final void onComplete(Task<ReviewInfo> task) {
    // A null task is rejected by the Kotlin parameter check, which throws before the task is read.
    if (task == null) {
      Intrinsics.checkNotNullParameter(task, "task");
      throw null;
    } else {
      if (task.isSuccessful()) {
        ReviewInfo reviewInfo = (ReviewInfo)task.getResult();
        this.reviewManager.launchReviewFlow(this.activity, reviewInfo);
      }

    }
  }

  public ReviewFlowListener(ReviewManager reviewManager, Activity activity) {
    this.reviewManager = reviewManager;
    this.activity = activity;
  }
}
