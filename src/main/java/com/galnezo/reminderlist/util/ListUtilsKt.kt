/*
 * List helpers that return new copies instead of mutating: replace or insert at an index or by
 * predicate, chunked processing, truncation and neighbor lookup.
 */
package com.galnezo.reminderlist.util

import kotlin.math.min

fun <T> List<T>?.orNullIfEmpty(): List<T>? = if (isNullOrEmpty()) null else this

fun <T> List<T>.replaceAt(index: Int, t: T) =
    toMutableList().apply {
        removeAt(index)
        add(index, t)
    }

fun <T> List<T>.insert(t: T, index: Int = size): List<T> {
    if (index < 0 || index > size) {
        throw IndexOutOfBoundsException("Invalid index: $index. Size is $size")
    }

    return toMutableList().apply {
        add(index, t)
    }
}

fun <T> List<T>.replace(
    t: T,
    predicate: (T) -> Boolean
): List<T> = indexOfFirst(predicate).toIndexOrNull()
    ?.let { replaceAt(it, t) } ?: this

/**
 * The first element that matches the predicate is replaced where it stands; with no match, t is
 * inserted at index, which defaults to the end.
 */
fun <T> List<T>.replaceOrInsert(
    t: T,
    index: Int = size,
    predicate: (T) -> Boolean
) = indexOfFirst(predicate)
    .takeIf { it >= 0 }
    ?.let { replaceAt(it, t) }
    ?: insert(t, index)

fun <T, S> List<T>.opBulk(
    chunkSize: Int,
    op: (List<T>) -> List<S>
): List<S> {
    // The tail is processed first and the results are prepended, so for [a,b,c,d,e] with chunk 2
    // the result is op([e]) + op([c,d]) + op([a,b]). An empty list still calls op once with an
    // empty list.
    val rest = if (size > chunkSize) subList(chunkSize, size).opBulk(
        chunkSize = chunkSize,
        op = op
    ) else emptyList()
    return rest + op.invoke(subList(0, min(size, chunkSize)))
}

fun <T> List<T>.trim(maxSize: Int): List<T> {
    return if (size <= maxSize) this else subList(0, maxSize)
}

fun <T> List<T>.findNeighbor(predicate: (T) -> Boolean): T? {
    val index = indexOfFirst(predicate)

    // No neighbor in a list with size 1
    if (size == 1 || index < 0) return null

    // The first element's neighbor is the next one; any later match gets the previous one.
    return if (index == 0) get(index + 1)
    else get(index - 1)
}
