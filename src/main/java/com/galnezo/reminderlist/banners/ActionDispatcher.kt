/*
 * Turns a banner action type into a side effect: some constants run a block against the router's
 * activity as a Context, others navigate the router to a newly built screen, and NO_ACTION only
 * writes a debug log. A null router, or a router with no activity, makes every branch a silent
 * no-op.
 */
package com.galnezo.reminderlist.banners

import android.content.Context
import app.router.Router
import app.router.Screen
import com.galnezo.reminderlist.banners.BannerActionType.*
import com.galnezo.reminderlist.features.bookmarks.list.BookmarkListFragmentSaver
import com.galnezo.reminderlist.features.calendar.sync.CalendarSyncScreen
import com.galnezo.reminderlist.features.note.daterange.UnplannedFragmentFactory
import com.galnezo.reminderlist.features.reminders.list.ReminderListScreen
import com.galnezo.reminderlist.features.settings.notifications.CustomizeNotificationsScreen
import com.galnezo.reminderlist.features.settings.themes.ThemesScreen
import com.galnezo.reminderlist.features.timeline.configuration.ConfigurationScreen
import com.galnezo.reminderlist.util.ExhaustiveSink
import com.galnezo.reminderlist.util.logDebug
import com.galnezo.reminderlist.util.openPlaystore
import com.galnezo.reminderlist.util.shareApp

class ActionDispatcher {

    /**
     * Runs the block with the activity as receiver; nothing runs when the router or its activity
     * is null.
     */
    private fun runWithActivity(router: Router?, block: Context.() -> Unit) {
        router?.getActivity()?.block()
    }

    private fun showFragment(router: Router?, screen: Screen<*>) {
        router?.navigateTo(screen)
    }

    fun dispatch(action: BannerActionType, router: Router?) {
        // The when is used as an expression here, so the compiler requires a branch for every
        // BannerActionType constant.
        ExhaustiveSink.consume(
            when (action) {
                OPEN_PLAYSTORE -> runWithActivity(router) { openPlaystore() }
                OPEN_THEMES -> showFragment(router, ThemesScreen())
                SHARE_APP -> runWithActivity(router) { shareApp() }

                // Each dispatch builds a new screen from the factory instance, even when the
                // router is null and navigation is skipped.
                MOVE_UNFINISHED_TASKS -> showFragment(router, UnplannedFragmentFactory.instance.createFragment())
                OPEN_REMINDERS_LIST -> showFragment(router, ReminderListScreen())
                OPEN_BOOKMARKS_LIST -> showFragment(router, BookmarkListFragmentSaver())
                OPEN_TIMELINE_OPTIONS -> showFragment(router, ConfigurationScreen())
                OPEN_NOTIFICATION_OPTIONS -> showFragment(router, CustomizeNotificationsScreen())
                OPEN_CALENDAR_IMPORT -> showFragment(router, CalendarSyncScreen())
                NO_ACTION -> logDebug { "NO_ACTION dispatched. " }
            }
        )
    }
}
