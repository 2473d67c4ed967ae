/*
 * Shows the draft-deprecation bottom sheet only while the "show_plan_deprecated_info" preference
 * is true, which is also its default. The sheet's dismiss action writes false to that same key, so
 * every later call returns early.
 */
package com.galnezo.reminderlist.features.board.action

import android.content.Context
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.features.user.prefs.AnalyticsTracker
import com.galnezo.reminderlist.widgets.infosheet.InfoBottomSheet

/**
 * Shows the draft-deprecation info sheet until the user dismisses it.
 */
object DraftDeprecationNotice {

    fun showDeprecationNotice(context: Context) {
        if (!AnalyticsTracker.prefs().readBoolean("show_plan_deprecated_info", true)) {
            return
        }
        // Each of the three string resources becomes one entry in the sheet's info list, in this
        // order.
        val items = listOf(
            R.string.board_draft_deprecated_1,
            R.string.board_draft_deprecated_2,
            R.string.board_draft_deprecated_3,
        )
        InfoBottomSheet(context, true, DismissDeprecationAction)
            .show(
                subject = context.getString(R.string.board_draft_deprecated_header),
                infoList = items.map { context.getString(it) },
                prompt = context.getString(R.string.notification_action_dismiss)
            )
    }

    /**
     * A singleton function object handed to the sheet as its dismiss callback; it turns the notice
     * off for good.
     */
    private object DismissDeprecationAction : (() -> Unit) {
        override fun invoke() {
            AnalyticsTracker.prefs().putBoolean(
                "show_plan_deprecated_info",
                false
            )
        }
    }
}
