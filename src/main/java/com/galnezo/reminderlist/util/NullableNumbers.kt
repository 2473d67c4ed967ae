package com.galnezo.reminderlist.util

// Kotlin call forms of the checks in DateIntUtilsKt. That class is Java, so Kotlin code cannot call
// its statics as extensions; each function here hands its value to the matching check there.

fun Long.nonZeroOrNull(): Long? = DateIntUtilsKt.nonZeroLongOrNull(this)

fun Int.intInRangeOrNull(min: Int, max: Int): Int? = DateIntUtilsKt.inRangeOrNull(this, min, max)

fun Int?.valueOrZero(): Int = DateIntUtilsKt.orZero(this)

fun Int.toNullableInt(): Int? = DateIntUtilsKt.nonZeroOrNull(this)

fun Long.toNullableLong(): Long? = DateIntUtilsKt.nonZeroLongOrNull(this)

fun boxLong(value: Long): Long? = DateIntUtilsKt.nonZeroLongOrNull(value)

fun Int.boxedInt(): Int? = DateIntUtilsKt.nonZeroOrNull(this)

/** Ids start at 0, so only a negative value (the -1 default of a missing extra) gives null. */
fun validIdOrNull(id: Int): Int? = DateIntUtilsKt.nonNegativeOrNull(id)

/** Resource ids are never 0, so 0 means no resource. */
fun Int.validResourceOrNull(): Int? = DateIntUtilsKt.nonZeroOrNull(this)

fun Int?.asNumber(): Int? = DateIntUtilsKt.nonZeroOrNull(this)

fun Int.resolveNumber(): Int? = DateIntUtilsKt.nonZeroOrNull(this)

/** A stored epoch day of 0 means no date was saved. */
fun dateIntOrNull(value: Int): Int? = DateIntUtilsKt.nonZeroOrNull(value)

/** The stored sonification mode; 0 stands for a cleared mode. */
fun Int.sonificationFromInt(): Int? = DateIntUtilsKt.nonZeroOrNull(this)

/** Epoch seconds read back from a parcel; 0 or less means none was written. */
fun Long.toNullableSeconds(): Long? = DateIntUtilsKt.positiveLongOrNull(this)

val Long.epochSecondsOrNull: Long?
    get() = DateIntUtilsKt.positiveLongOrNull(this)

fun Long.parseEpochOrNull(): Long? = DateIntUtilsKt.positiveLongOrNull(this)

/** Sync timestamps go to the server as plain decimals, never in exponent form. */
fun Double.formatTimestamp(): String = DateIntUtilsKt.toPlainString(this)
