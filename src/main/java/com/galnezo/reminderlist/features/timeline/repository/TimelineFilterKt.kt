package com.galnezo.reminderlist.features.timeline.repository

import com.galnezo.reminderlist.core.db.repository.NoteQueryParams
import com.galnezo.reminderlist.features.timeline.toEpochMillis

// 时间轴响应中是否没有草稿
fun TimelineResponse.isEmpty(): Boolean {
    // Only drafts are checked. Other fields in data are ignored.
    return this.data.drafts.isEmpty()
}

/**
 * 将时间轴查询转换为对应的搜索参数
 */
fun TimelineQuery.QueryBase.toSearchParams(): NoteQueryParams.TimedQueryParams =
    when (this) {
        is TimelineQuery.QueryBase.DateRangeRequest -> {
            // The hide flags are inverted into include flags. The end bound is converted from
            // endDate.j0(1), not from endDate.
            NoteQueryParams.TimedQueryParams.TimestampRangeParams(
                startTimestamp = this.startDate.toEpochMillis(),
                endTimestamp = this.endDate.j0(1).toEpochMillis(),
                includeNormalNotes = !params.hideNotes,
                includeWebPages = !params.hideWebPages,
            )
        }

        is TimelineQuery.QueryBase.ForwardRangeRequest -> {
            // Forward requests map to after-timestamp params, with from and limit passed
            // unchanged.
            NoteQueryParams.TimedQueryParams.AfterTimestampParams(
                timestamp = this.from.toEpochMillis(),
                limit = this.limit,
                includeNormalNotes = !params.hideNotes,
                includeWebPages = !params.hideWebPages,
            )
        }

        is TimelineQuery.QueryBase.BackwardRangeRequest -> {
            // Backward requests mirror the forward case but use before-timestamp params.
            NoteQueryParams.TimedQueryParams.BeforeTimestampParams(
                timestamp = this.from.toEpochMillis(),
                limit = this.limit,
                includeNormalNotes = !params.hideNotes,
                includeWebPages = !params.hideWebPages,
            )
        }
    }
