// Stand-in for com.google.android.play:review (Play's in-app review, a store service): only the
// members that the app calls, written from its callers. It never shows a review: the request fails.
package com.google.android.play.core.review

import android.app.Activity
import com.google.android.gms.tasks.Task

interface ReviewManager {
    fun requestReviewFlow(): Task<ReviewInfo>

    fun launchReviewFlow(activity: Activity, reviewInfo: ReviewInfo): Task<Void>
}
