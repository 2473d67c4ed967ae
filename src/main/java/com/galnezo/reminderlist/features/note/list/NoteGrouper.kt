package com.galnezo.reminderlist.features.note.list

import android.content.Context
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.features.board.ListSortOrder
import com.galnezo.reminderlist.features.board.sortNotes
import com.galnezo.reminderlist.features.note.Note
import com.galnezo.reminderlist.features.note.daterange.NoteGrouper as DateRangeGrouper
import com.galnezo.reminderlist.util.DateFormatter
import com.galnezo.reminderlist.util.getLocale
import org.threeten.bp.YearMonth
import java.util.HashMap

class NoteGrouper(private val context: Context) {

    private val locale = context.getLocale()
    private val monthLabelFormatter = DateFormatter.getInstance()

    /**
     * Group notes for the given display mode.
     * MONTH groups by month-year; OVERDUE is handled by [DateRangeGrouper].
     * In MONTH mode, notes without a date go into a "No date" group.
     */
    fun groupNotes(notes: List<Note>, groupBy: ScheduleMode): List<NotesGroup<*>> {
        // OVERDUE grouping is delegated entirely to DateRangeGrouper.
        return when (groupBy) {
            ScheduleMode.MONTH -> buildMonthGroups(notes)
            ScheduleMode.OVERDUE -> DateRangeGrouper.groupNotes(context, notes)
        }
    }

    /**
     * Returns an empty list for empty input. A note whose timestamp or its date is null goes to
     * the no-date group.
     */
    private fun buildMonthGroups(notes: List<Note>): List<NotesGroup<YearMonth>> {
        val monthGroups = hashMapOf<YearMonth, MutableList<Note>>()
        val noDueDate = mutableListOf<Note>()
        notes.forEach { note ->
            val date = note.timestamp?.date
            if (date == null) {
                noDueDate.add(note)
                return@forEach
            }

            // Any two days in the same month and year map to the same YearMonth key and so to one
            // group.
            addToGroup(monthGroups, YearMonth.from(date), note)
        }

        return buildList {
            // The no-date group is listed first and only when it has notes.
            if (noDueDate.isNotEmpty()) {
                add(NotesGroup(ScheduleMode.MONTH, null, context.getString(R.string.generic_no_date), noDueDate.sortNotes(ListSortOrder.DUE_DATE_DESC, locale)))
            }
            // Month groups are listed newest first, like the notes in each. Sorting by due date
            // happens only inside each group.
            monthGroups.keys.sortedDescending().forEach { key ->
                val group = monthGroups[key] ?: return@forEach
                add(NotesGroup(ScheduleMode.MONTH, key, monthLabelFormatter.formatMonthYear(key), group.sortNotes(ListSortOrder.DUE_DATE_DESC, locale)))
            }
        }
    }

    private fun <T> addToGroup(groups: HashMap<T, MutableList<Note>>, group: T, note: Note) {
        // The list is created on the first note for a key, so no group is ever empty.
        if (!groups.containsKey(group)) {
            val list = mutableListOf<Note>()
            groups[group] = list
        }

        groups[group]?.add(note)
    }
}
