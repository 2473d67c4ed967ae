package com.galnezo.reminderlist.analytics

import com.galnezo.reminderlist.ReflogApp

/**
 * Hands this event to onNoticeShown of ReflogApp's dependencies, the app's logger.
 */
fun AnalyticsEvent.track() {
    ReflogApp.requireInstance().dependencies.onNoticeShown(this)
}
