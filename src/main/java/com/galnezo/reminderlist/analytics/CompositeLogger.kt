/*
 * Forwards every NoticeListener callback to each added logger in the order they were added, so one
 * call reaches all of them; with no loggers added, each callback does nothing.
 */
package com.galnezo.reminderlist.analytics

import android.app.Activity

class CompositeLogger : NoticeListener {
    /**
     * Duplicates are kept, so a logger added twice receives every callback twice.
     */
    private val loggers = ArrayList<NoticeListener>()

    override fun onResult(key: String, value: String?) {
        loggers.forEach { it.onResult(key, value) }
    }

    override fun onError(exception: Exception) {
        loggers.forEach { it.onError(exception) }
    }

    override fun onMessage(error: String) {
        loggers.forEach { it.onMessage(error) }
    }

    override fun showDialog(activity: Activity, name: String, message: String?) {
        loggers.forEach { it.showDialog(activity, name, message) }
    }

    override fun onNoticeShown(event: AnalyticsEvent) {
        loggers.forEach { it.onNoticeShown(event) }
    }

    @Synchronized
    fun addLogger(logger: NoticeListener) {
        loggers.add(logger)
    }
}
