/*
 * Builds a named analytics event whose parameters are added in place by chained calls that return
 * the same instance.
 */
package com.galnezo.reminderlist.analytics

class AnalyticsEvent(val name: String, val params: HashMap<String, Any> = hashMapOf()) {
    fun withParam(key: String, value: Any): AnalyticsEvent {
        params[key] = value
        return this
    }

    fun withOptionalParam(key: String, value: Any?): AnalyticsEvent {
        if (value != null) {
            params[key] = value
        }
        return this
    }
}
