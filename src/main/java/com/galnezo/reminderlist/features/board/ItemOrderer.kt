/*
 * Computes new float sort orders for items whose orders are out of sequence, changing as few
 * existing values as it can. A longest strictly increasing run of orders is found first, and its
 * items keep their values as anchors. Items between two anchors are placed evenly between them,
 * and items before the first or after the last anchor are spaced one unit further out.
 */
package com.galnezo.reminderlist.features.board

import kotlin.math.ceil

object ItemOrderer {

    /**
     * Longest Increasing Subsequence
     */
    fun longestIncreasingIndices(items: List<Order>): List<Int> {
        // Has one more slot than items, so m[l + 1] can be written when a new longest length is
        // reached.
        val m = (MutableList(items.size) { 0 } + 0).toMutableList()  // index of the smallest tail for each sequence length
        val p = MutableList(items.size) { 0 }
        var l = 0;
        items.indices.forEach { i ->
            val idx = (1..l).firstOrNull { items[m[it]].order >= items[i].order } ?: (l + 1)

            // Links each index back to its predecessor so the sequence can be rebuilt from its
            // end.
            p[i] = m[idx - 1]
            m[idx] = i

            if (idx > l) {
                l = idx
            }
        }

        // Empty input gives l = 0, so an empty list is returned.
        val s = Array<Int?>(l) { null }
        // Walks the predecessor links back from the tail of the longest run, filling from the end.
        // Equal orders never extend a run, because the search uses >=.
        var k = m[l]
        for (i in (l - 1) downTo 0) {
            s[i] = k
            k = p[k]
        }

        return s.filterNotNull()
    }

    data class Order(val id: String, val order: Float)

    fun rebalanceOrders(unordered: List<Order>): List<Order> {
        if (unordered.size <= 1) return unordered
        /**
         * Keeps the first item and puts the second one unit after it, or two units when it already
         * sat exactly one unit after.
         */
        if (unordered.size == 2) return listOf(
            unordered[0],
            unordered[1].copy(
                order = if (unordered[1].order == unordered[0].order + 1f) unordered[0].order + 2 else unordered[0].order + 1f
            )
        )

        val longestSeq = longestIncreasingIndices(unordered)
        val newOrders = mutableListOf<Order>()

        var prefix = 0
        var suffix = 0
        /**
         * prefix and suffix point at the anchors around i. Example: orders [1, 10, 2, 3] give
         * anchors [0, 2, 3], and 10 becomes (1·1 + 2·1) / 2 = 1.5, so the result is [1, 1.5, 2,
         * 3].
         */
        unordered.forEachIndexed { i, it ->
            val leftIndex = longestSeq[prefix]
            val rightIndex = longestSeq[suffix]
            val newPos = when {
                i < leftIndex -> unordered[leftIndex].order - (leftIndex - i)
                i == leftIndex -> unordered[i].order
                leftIndex + 1 <= i && rightIndex > i -> ((unordered[leftIndex].order * (rightIndex - i)) + (unordered[rightIndex].order * (i - leftIndex))) / ((i - leftIndex) + (rightIndex - i))
                i == rightIndex -> unordered[i].order
                else -> unordered[rightIndex].order + (i - rightIndex)
            }

            // Reaching an anchor moves the right pointer to the next anchor; reaching the right
            // anchor moves both pointers, but neither passes the last index.
            if (i == leftIndex) {
                if (suffix < longestSeq.size - 1) suffix++
            } else if (i == rightIndex) {
                if (prefix < longestSeq.size - 1) prefix++
                if (suffix < longestSeq.size - 1) suffix++
            }

            newOrders.add(it.copy(order = newPos))
        }

        return newOrders
    }
}
