package com.galnezo.reminderlist.util

import org.threeten.bp.ZonedDateTime

/** An index from indexOfFirst or indexOf, or null when nothing was found (-1). */
fun Int.toIndexOrNull(): Int? = takeIf { it >= 0 }

/**
 * Runs [block] on slices of at most [chunkSize] items and joins the results, so a long id list
 * never goes into a single oversized query.
 */
fun <T, R> applyInChunks(items: List<T>, chunkSize: Int, block: (List<T>) -> List<R>): List<R> =
    items.opBulk(chunkSize, block)

/** At most the first [maxSize] items. */
fun <T> List<T>.trimTo(maxSize: Int): List<T> = trim(maxSize)

/** A copy with [t] added at the end. */
fun <T> List<T>.insertOrAppend(t: T): List<T> = insert(t)

/** A copy with the first item matching [predicate] replaced by [t]; this list when none matches. */
fun <T> List<T>.replaceWhere(t: T, predicate: (T) -> Boolean): List<T> = replace(t, predicate)

/** The latest of the date-times, or null when there is none. */
fun List<ZonedDateTime?>.maxOf(): ZonedDateTime? = filterNotNull().maxOrNull()

/** Makes a `when` used as a statement an expression, so the compiler requires every branch. */
val <T> T.exhaustive: T
    get() = this
