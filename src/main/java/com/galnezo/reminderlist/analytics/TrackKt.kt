package com.galnezo.reminderlist.analytics

import com.galnezo.reminderlist.ReflogApp

/**
 * Hands this event to onNoticeShown of ReflogApp's analyticsLogger().
 */
fun AnalyticsEvent.track() {
    ReflogApp.instance().analyticsLogger().onNoticeShown(this)
}
