package com.galnezo.reminderlist.base

import com.galnezo.reminderlist.core.ResultValue

/** Wraps this value for posting on the ResultBus. */
fun Any.wrap(): ResultValue<Any> = ResultValue(this)
