/*
 * Holds one list's task counts and a completion percentage computed from them. The factory also
 * copies completed and total into the two points fields.
 */
package com.galnezo.reminderlist.features.board

import kotlin.math.min

data class ListProgress(
    val completed: Int,
    val total: Int,
    val overdue: Int,
    val notes: Int,
    val rtasks: Int,
    val earnedPoints: Int,
    val totalPoints: Int,
    val progress: Int,
) {
    companion object ListProgressFactory {
        fun empty() = create(0, 0, 0, 0, 0)
        /**
         * The arguments are total then completed, which is the reverse of the constructor's order.
         */
        fun create(
            total: Int,
            completed: Int,
            overdue: Int,
            notes: Int,
            rtasks: Int
        ): ListProgress {
            // Gives an integer percent truncated toward zero, and 0 for an empty list. For
            // example, 2 of 3 gives 66, and 5 of 4 gives 125, which the min below caps at 100.
            val trackRatio: (Int, Int) -> Int = { part, whole ->
                if (whole == 0) 0 else ((part.toFloat() / whole) * 100).toInt()
            }
            return ListProgress(
                completed = completed,
                total = total,
                overdue = overdue,
                notes = notes,
                rtasks = rtasks,
                earnedPoints = completed,
                totalPoints = total,
                progress = min(100, trackRatio(completed, total))
            )
        }
    }

    fun hasActivity(): Boolean = total > 0 || notes > 0 || overdue > 0 || rtasks > 0
}
