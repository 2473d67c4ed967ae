// Stand-in for com.google.android.play:review (see ReviewManager.kt).
package com.google.android.play.core.review

import android.app.Activity
import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

object ReviewManagerFactory {
    @JvmStatic
    fun create(context: Context): ReviewManager = UnavailableReviewManager

    /**
     * The review service is not there outside the store: every request fails, so nothing is shown.
     */
    private object UnavailableReviewManager : ReviewManager {
        override fun requestReviewFlow(): Task<ReviewInfo> =
            Tasks.forException(UnsupportedOperationException("In-app review is not available"))

        override fun launchReviewFlow(activity: Activity, reviewInfo: ReviewInfo): Task<Void> =
            Tasks.forResult(null)
    }
}
