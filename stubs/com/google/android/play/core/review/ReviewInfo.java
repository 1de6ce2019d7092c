// Stand-in for the Play in-app review library's ReviewInfo (not served by any registry here):
// the ticket that requestReviewInfo hands out and launchReview takes back.
package com.google.android.play.core.review;

public final class ReviewInfo {
}
