/*
 * schedule is the entry point: it cancels any queued request, then queues a PopupManager job that
 * clears its handle when it runs and goes on only if the timeline fragment is showing. chooseFlow
 * then picks Play's review flow for variant 1 and the custom bottom sheet for any other variant.
 * Both paths save an in_app_review_flow_started timestamp, the Play path only after a successful
 * request.
 */
package com.galnezo.reminderlist.features.user.review

import app.theme.fromResource
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.analytics.Events
import com.galnezo.reminderlist.analytics.PopupManager
import com.galnezo.reminderlist.analytics.track
import com.galnezo.reminderlist.config.experiments.ExperimentFlag
import com.galnezo.reminderlist.config.remote.FeatureFlags
import com.galnezo.reminderlist.core.BaseActivity
import com.galnezo.reminderlist.features.timeline.TimelineFragment
import com.galnezo.reminderlist.features.user.prefs.AnalyticsTracker
import com.galnezo.reminderlist.util.openPlaystore
import com.galnezo.reminderlist.widgets.infosheet.OnboardingInfoBottomSheet
import com.galnezo.reminderlist.widgets.infosheet.OnboardingInfoBottomSheetContent

/**
 * Asks the user for a review, either through Play's in-app review or through a custom prompt,
 * depending on an experiment flag.
 */
class InAppReview {

    private var reviewManager: ReviewManager? = null
    /**
     * Cancel handle returned by enqueue; keeping it lets a later schedule call drop the earlier
     * queued prompt.
     */
    private var cancelPopup: (() -> Unit)? = null

    private fun showReviewPrompt(activity: BaseActivity) {
        val content = OnboardingInfoBottomSheetContent(
            header = fromResource(R.string.banner_rate_app_title),
            info = fromResource(R.string.banner_rate_app_content),
            null,
            positiveCta = fromResource(R.string.banner_rate_app_cta),
            negativeCta = fromResource(R.string.banner_dismiss_cta)
        )

        track(Events.inAppReviewFlowCustomShown())
        // The CTA callback opens the Play Store when it gets true and does nothing on false.
        OnboardingInfoBottomSheet.show(activity, content) { cta ->
            if (cta) {
                activity.openPlaystore()
            }
        }

        val analytics = AnalyticsTracker.instance
        analytics.saveTimestamp("in_app_review_flow_started")
    }

    private fun launchInAppReview(activity: BaseActivity) {
        val manager = reviewManager ?: ReviewManagerFactory.create(activity)

        // The request completes asynchronously; on failure nothing is tracked and no timestamp is
        // saved.
        manager.requestReviewFlow().addOnCompleteListener { response ->
            if (response.isSuccessful) {
                track(Events.inAppReviewFlowGoogleTentative())

                val reviewInfo = response.result
                manager.launchReviewFlow(activity, reviewInfo)

                val analytics = AnalyticsTracker.instance
                analytics.saveTimestamp("in_app_review_flow_started")
            }
        }
    }

    private fun chooseFlow(activity: BaseActivity) {
        val id = FeatureFlags.getInstance()
            .variant(ExperimentFlag.IN_APP_REVIEW_FLOW)

        // Any variant other than 1 gets the custom prompt.
        when (id) {
            1L -> launchInAppReview(activity)
            else -> showReviewPrompt(activity)
        }
    }

    private fun clearPending() {
        cancelPopup?.invoke()
        cancelPopup = null
    }

    fun schedule(activity: BaseActivity) {
        clearPending()

        cancelPopup = PopupManager.queue().enqueue {
            // Drops the stored handle once the queued job runs, so a later clearPending does not
            // invoke it again.
            clearPending()

            if (activity.currentFragment() is TimelineFragment) {
                chooseFlow(activity)
            }
        }
    }
}
