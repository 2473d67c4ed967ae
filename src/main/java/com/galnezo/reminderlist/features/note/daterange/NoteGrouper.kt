/*
 * Buckets notes into date ranges for an overdue list. Each note's date is measured in days from
 * today: notes with no date, or a count of zero or less, form one no-date group, and the rest go
 * into a PlannedRange bucket. The no-date group is emitted first, then the ranges in ascending
 * days order. Each group's notes are sorted by due date, descending.
 */
package com.galnezo.reminderlist.features.note.daterange

import android.content.Context
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.features.board.ListSortOrder
import com.galnezo.reminderlist.features.board.sortNotes
import com.galnezo.reminderlist.features.note.Note2
import com.galnezo.reminderlist.features.note.list.NotesGroup
import com.galnezo.reminderlist.features.note.list.ScheduleMode
import com.galnezo.reminderlist.util.daysBetween
import com.galnezo.reminderlist.util.getLocale
import org.threeten.bp.LocalDate

object NoteGrouper {
    /**
     * Creates an empty list the first time a key is seen and then appends, so every stored key
     * maps to a non-empty list.
     */
    private fun <T> HashMap<T, MutableList<Note2>>.addToGroup(key: T, note: Note2) {
        if (!containsKey(key)) {
            put(key, arrayListOf())
        }
        get(key)?.add(note)
    }

    fun groupNotes(context: Context, notes: List<Note2>): List<NotesGroup<PlannedRange>> {
        val groupMap = HashMap<PlannedRange, MutableList<Note2>>()
        val missingDates = ArrayList<Note2>()
        // Read once, so every note is measured against the same day even if the loop runs across
        // midnight.
        val today = LocalDate.now()

        notes.forEach { note ->
            val checkDate = note.timestamp?.date
            when {
                checkDate == null -> {
                    missingDates.add(note)
                }
                else -> {
                    // Day count from today to the note's date as computed by daysBetween, narrowed
                    // from Long to Int.
                    val days = today.daysBetween(checkDate).toInt()
                    when {
                        // A count of zero or less joins the dateless notes instead of any range.
                        days <= 0 -> missingDates.add(note)
                        // Bounds are half-open: 5 days goes to LAST_7_DAYS, 7 and 10 to WEEK_1, 45
                        // to MONTH_1 and 400 to YEAR_1.
                        days < 7 -> groupMap.addToGroup(PlannedRange.LAST_7_DAYS, note)
                        days < 14 -> groupMap.addToGroup(PlannedRange.WEEK_1, note)
                        days < 21 -> groupMap.addToGroup(PlannedRange.WEEK_2, note)
                        days < 28 -> groupMap.addToGroup(PlannedRange.WEEK_3, note)
                        // WEEK_4 covers only 28 and 29; from 30 on, ranges step by 30 days.
                        days < 30 -> groupMap.addToGroup(PlannedRange.WEEK_4, note)
                        days < 60 -> groupMap.addToGroup(PlannedRange.MONTH_1, note)
                        days < 90 -> groupMap.addToGroup(PlannedRange.MONTH_2, note)
                        days < 120 -> groupMap.addToGroup(PlannedRange.MONTH_3, note)
                        days < 150 -> groupMap.addToGroup(PlannedRange.MONTH_4, note)
                        days < 180 -> groupMap.addToGroup(PlannedRange.MONTH_5, note)
                        days < 210 -> groupMap.addToGroup(PlannedRange.MONTH_6, note)
                        days < 240 -> groupMap.addToGroup(PlannedRange.MONTH_7, note)
                        days < 270 -> groupMap.addToGroup(PlannedRange.MONTH_8, note)
                        days < 300 -> groupMap.addToGroup(PlannedRange.MONTH_9, note)
                        days < 330 -> groupMap.addToGroup(PlannedRange.MONTH_10, note)
                        days < 360 -> groupMap.addToGroup(PlannedRange.MONTH_11, note)
                        // Days 360 to 364 form MONTH_12, and 365 or more fall into YEAR_1.
                        days < 365 -> groupMap.addToGroup(PlannedRange.MONTH_12, note)
                        else -> groupMap.addToGroup(PlannedRange.YEAR_1, note)
                    }
                }
            }
        }

        return arrayListOf<NotesGroup<PlannedRange>>().also { groups ->
            val locale = context.getLocale()

            // Added only when non-empty. Its range key is null and its title is the generic
            // no-date string.
            if (missingDates.isNotEmpty()) {
                groups.add(NotesGroup(ScheduleMode.OVERDUE, null, context.getString(R.string.generic_no_date), missingDates.sortNotes(ListSortOrder.DUE_DATE_DESC, locale)))
            }

            // Sorting keys by days keeps the HashMap's iteration order out of the result.
            groupMap.keys.sortedWith(GroupKeyComparator()).forEach { key ->
                groupMap[key]?.let { group ->
                    groups.add(NotesGroup(ScheduleMode.OVERDUE,
                                          key,
                                          key.title(context),
                                          group.sortNotes(ListSortOrder.DUE_DATE_DESC, locale)))
                }
            }
        }
    }

    /**
     * Generic in name only: compare casts both arguments to PlannedRange, so anything else throws
     * ClassCastException.
     */
    class GroupKeyComparator<T> : Comparator<T> {
        override fun compare(o1: T, o2: T): Int {
            return compareValues((o1 as PlannedRange).days, (o2 as PlannedRange).days)
        }
    }
}
