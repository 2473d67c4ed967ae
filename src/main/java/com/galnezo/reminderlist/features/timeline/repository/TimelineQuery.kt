package com.galnezo.reminderlist.features.timeline.repository

import k.b.a.f_2

sealed class TimelineQuery {
    /**
     * Every request carries its QueryParams in the base, so callers can read params without
     * matching on the concrete request type.
     */
    sealed class QueryBase(val params: QueryParams) : TimelineQuery() {

        class DateRangeRequest(
            val startDate: f_2,
            val endDate: f_2,
            params: QueryParams
        ) : QueryBase(params)

        class ForwardRangeRequest(
            val date: f_2,
            val count: Int,
            params: QueryParams
        ) : QueryBase(params)

        class BackwardRangeRequest(
            val date: f_2,
            val count: Int,
            params: QueryParams
        ) : QueryBase(params)
    }
}
