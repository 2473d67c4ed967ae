/*
 * Describes the three ways to request timeline data. A request gives either an explicit start and
 * end date, or a count stepping forward or backward from one date. Every request carries the
 * shared QueryParams.
 */
package com.galnezo.reminderlist.features.timeline.repository

import org.threeten.bp.LocalDate

sealed class TimelineQuery {
    sealed class QueryBase(val params: QueryParams) : TimelineQuery() {

        class DateRangeRequest(
            val startDate: LocalDate,
            val endDate: LocalDate,
            params: QueryParams
        ) : QueryBase(params)

        class ForwardRangeRequest(
            val date: LocalDate,
            val count: Int,
            params: QueryParams
        ) : QueryBase(params)

        class BackwardRangeRequest(
            val date: LocalDate,
            val count: Int,
            params: QueryParams
        ) : QueryBase(params)
    }
}
