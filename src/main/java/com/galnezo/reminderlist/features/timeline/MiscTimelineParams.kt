/*
 * Groups a timeline query string and an optional tag id, with empty defaults.
 */
package com.galnezo.reminderlist.features.timeline

data class MiscTimelineParams(
    val query: String = "",
    val tagId: String? = null
)
