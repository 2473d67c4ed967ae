/*
 * Describes what an unplanned-list screen exposes; the subtitle defaults to null and arguments to
 * an empty map.
 */
package com.galnezo.reminderlist.features.note.unplanned

import android.content.Context

interface UnplannedScreen {
    val type: UnplannedKind
    fun getTitle(context: Context): String
    fun getSubtitle(context: Context): String? = null
    val screenKey: String

    val arguments: Map<String, Any> get() = emptyMap()
}
