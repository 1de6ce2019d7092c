// Stand-in for the Play in-app review library's ReviewManagerFactory. There is no Play Store to
// show a review card here, so the manager's tasks complete at once: requestReviewInfo succeeds with
// a ReviewInfo and launchReview completes, as the real flow does when no card is shown.
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;

import app.review.ReviewManager;
import app.tasks.PendingResult;
import app.tasks.Tasks;

public final class ReviewManagerFactory {
    private ReviewManagerFactory() {}

    public static ReviewManager create(Context context) {
        return new ReviewManager() {
            @Override
            public PendingResult<ReviewInfo> requestReviewInfo() {
                return Tasks.forResult(new ReviewInfo());
            }

            @Override
            public PendingResult<Void> launchReview(Activity activity, ReviewInfo info) {
                return Tasks.forResult(null);
            }
        };
    }
}
