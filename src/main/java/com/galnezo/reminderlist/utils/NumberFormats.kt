package com.galnezo.reminderlist.utils

import com.galnezo.reminderlist.util.DateIntUtilsKt

/** The value as a plain decimal string, never in exponent form. */
fun Double.toPlainString(): String = DateIntUtilsKt.toPlainString(this)
