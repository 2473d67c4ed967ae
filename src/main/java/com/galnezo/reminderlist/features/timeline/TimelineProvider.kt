package com.galnezo.reminderlist.features.timeline

import android.content.Context

interface TimelineProvider {
    fun getTypeStatus(type: TimelineSection):  Pair<String?, Boolean>

    /**
     * Returns null for every section unless an implementer overrides it.
     */
    fun getTypeIconRes(context: Context, type: TimelineSection): Int? {
        return null
    }
}
