package com.galnezo.reminderlist.features.timeline.repository

import com.galnezo.reminderlist.core.db.repository.NoteQueryParams
import com.galnezo.reminderlist.features.timeline.startOfDayEpoch

// 时间轴响应中是否没有笔记
fun TimelineResponse.isEmpty(): Boolean {
    // Only the notes are checked. Drafts and checklists are ignored.
    return this.notes.notes.isEmpty()
}

/**
 * 将时间轴查询转换为对应的搜索参数
 */
fun TimelineQuery.QueryBase.toSearchParams(): NoteQueryParams.TimedQueryParams =
    when (this) {
        is TimelineQuery.QueryBase.DateRangeRequest -> {
            // Hiding notes keeps tasks only; completed tasks are filtered later by the builder.
            // The end bound is converted from endDate.plusDays(1), not from endDate.
            NoteQueryParams.TimedQueryParams.TimestampRangeParams(
                startTimestamp = this.startDate.startOfDayEpoch(),
                endTimestamp = this.endDate.plusDays(1).startOfDayEpoch(),
                isTasksOnly = !params.isAllEnabled,
                isPendingOnly = false,
            )
        }

        is TimelineQuery.QueryBase.ForwardRangeRequest -> {
            // Forward requests map to after-timestamp params, with date and count passed
            // unchanged.
            NoteQueryParams.TimedQueryParams.AfterTimestampParams(
                timestamp = this.date.startOfDayEpoch(),
                limit = this.count,
                isTasksOnly = !params.isAllEnabled,
                isPendingOnly = false,
            )
        }

        is TimelineQuery.QueryBase.BackwardRangeRequest -> {
            // Backward requests mirror the forward case but use before-timestamp params.
            NoteQueryParams.TimedQueryParams.BeforeTimestampParams(
                timestamp = this.date.startOfDayEpoch(),
                limit = this.count,
                isTasksOnly = !params.isAllEnabled,
                isPendingOnly = false,
            )
        }
    }
