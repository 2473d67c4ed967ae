/*
 * Holds one board list's stored fields, with the raw color string turned into a resolved color
 * value only when first read.
 */
package com.galnezo.reminderlist.features.board

import app.theme.ColorResolver
import org.threeten.bp.ZonedDateTime

data class BoardList2(
    val id: String,
    val serverId: Int? = null,
    val boardId: String,
    val title: String,
    val sortMode: ListSortOrder,
    val totalDrafts: Int = 0,
    val color: String? = null,
    val order: Float,
    val created: ZonedDateTime = ZonedDateTime.now(),
    val updated: ZonedDateTime = ZonedDateTime.now(),
    val deleted: Boolean = false,
    val archived: Boolean = false,
    val syncedAt: Double? = null,
) {
    /**
     * Parsed on first access and then cached; null when color is null, otherwise the result of
     * ColorResolver.parseColor.
     */
    val colorValue by lazy {
        color?.let { ColorResolver.parseColor(it) }
    }
}
