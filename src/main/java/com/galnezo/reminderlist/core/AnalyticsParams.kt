package com.galnezo.reminderlist.core

import com.galnezo.reminderlist.base.wrap

/** Builds the values that are posted on the [ResultBus]. */
object AnalyticsParams {

    @JvmStatic
    fun of(value: Any): ResultValue<Any> = value.wrap()

    @JvmStatic
    fun create(value: Any): ResultValue<Any> = value.wrap()
}
