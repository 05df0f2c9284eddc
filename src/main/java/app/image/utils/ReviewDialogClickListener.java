package app.image.utils;

import android.app.Activity;
import android.content.DialogInterface;

import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import java.util.Collections;

/**
 * One listener class serves both buttons of the "Are you happy?" prompt; the action index picks
 * the behaviour and target must be an Activity.
 */
public final class ReviewDialogClickListener implements DialogInterface.OnClickListener {
    // 0 = YES, 1 = NO
    public final int action;
    public final Object target;

    public ReviewDialogClickListener(int action, Object target) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The cast runs on every click, so a target that is not an Activity fails here with
        // ClassCastException.
        Activity activity = (Activity) this.target;
        // Any action other than 0 takes the NO path.
        if (this.action == 0) {
            // Logged before the request, so "Yes" is recorded even when no review flow follows.
            analytics.sender.logEvent(activity, analytics.feedbackTriggerEvent, Collections.singletonMap(analytics.nameKey, "Yes"));
            // The review flow is launched only once the request succeeds.
            ReviewManager manager = ReviewManagerFactory.create(activity);
            manager.requestReviewFlow().addOnCompleteListener(new ReviewFlowListener(manager, activity));
        } else {
            analytics.sender.logEvent(activity, analytics.feedbackTriggerEvent, Collections.singletonMap(analytics.nameKey, "No"));
            FeedbackDialog.Companion.showFeedbackDialog(FeedbackDialog.companion, activity);
        }
    }
}
