package com.galnezo.reminderlist.features.timeline

import android.content.Context
import com.galnezo.reminderlist.core.db.entity.MiniTag

interface TimelineProvider {
    val title: CharSequence
    val description: CharSequence
    val metadata: String

    /**
     * True for the last entry of its date, whose row draws no line below it.
     */
    val end: Boolean

    /**
     * Entries without tags keep the empty default.
     */
    val tags: Set<MiniTag>
        get() = emptySet()

    fun getTypeStatus(type: TimelineSection):  Pair<String?, Boolean>?

    /**
     * Returns null for every section unless an implementer overrides it.
     */
    fun getTypeIconRes(context: Context, type: TimelineSection): Int? {
        return null
    }
}
