/*
 * Exposes requesting review info and launching the review as pending results. launchReviewFlow
 * only forwards to launchReview with the same arguments.
 */
package app.review;

import android.app.Activity;

import com.google.android.play.core.review.ReviewInfo;

import app.tasks.PendingResult;

public interface ReviewManager {
	public PendingResult<ReviewInfo> requestReviewInfo();

	public PendingResult<Void> launchReview(Activity activity, ReviewInfo info);

	public default PendingResult<Void> launchReviewFlow(Activity activity, ReviewInfo info) {
		return launchReview(activity, info);
	}
}
