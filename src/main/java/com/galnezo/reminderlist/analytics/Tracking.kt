package com.galnezo.reminderlist.analytics

/** Sends [event] to the app's analytics; the call form most callers use for [AnalyticsEvent.track]. */
fun track(event: AnalyticsEvent) = event.track()
