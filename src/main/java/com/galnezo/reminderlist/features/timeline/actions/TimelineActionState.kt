/*
 * Immutable state for timeline actions. Counts start at -1 until a reload fills them, and
 * initialized marks that the reload has finished.
 */
package com.galnezo.reminderlist.features.timeline.actions

import com.galnezo.reminderlist.features.board.BoardList2
import org.threeten.bp.ZonedDateTime

data class TimelineActionState(
    val initialized: Boolean = false,
    val totalReminders: Int = -1,
    val totalRepeatingTasks: Int = -1,
    val showBookmarks: Boolean = true,
    val showPlanCta: Boolean = true,
    val timestamp: ZonedDateTime = ZonedDateTime.now(),
    val latestBoardList: BoardList2? = null,
)
