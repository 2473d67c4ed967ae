/*
 * Sorts a mutable list of section entries in place with one of four comparators chosen from the
 * sort mode. Both timestamp comparators compare time of day first, then put higher priority levels
 * first, then compare titles. Both priority comparators compare level first and pass ties to the
 * ascending timestamp comparator, so even priority-descending lists equal-priority entries with
 * the earliest time first.
 */
package com.galnezo.reminderlist.features.timeline.adapter

import com.galnezo.reminderlist.features.timeline.configuration.TimelineSortMode

/**
 * Sorts timeline section entries by the configured [TimelineSortMode].
 */
class NoteDateIndex {

    fun sort(items: MutableList<SectionEntry>, order: TimelineSortMode) {
        // A when used as a value must cover every mode, so any new TimelineSortMode value needs
        // its own branch here to compile.
        val comparator = when (order) {
            TimelineSortMode.PRIORITY_ASC  -> priorityAsc
            TimelineSortMode.PRIORITY_DESC -> priorityDesc
            TimelineSortMode.TIMESTAMP_ASC -> timestampAsc
            TimelineSortMode.TIMESTAMP_DESC-> timestampDesc
        }
        // sortWith is stable, so entries that are equal on every key keep their input order.
        items.sortWith(comparator)
    }


    /* ---------- private comparators ---------- */

    private val timestampAsc = object : Comparator<SectionEntry> {
        override fun compare(e1: SectionEntry, e2: SectionEntry): Int {
            var result = e1.timeOfDay.compareTo(e2.timeOfDay)
            if (result == 0) {
                // The operands are reversed so higher levels come first: with e1 at level 3 and e2
                // at level 1, the result is 1 - 3 = -2, so e1 sorts first.
                result = e2.priority.level - e1.priority.level
                if (result == 0) {
                    result = e1.title.compareTo(e2.title)
                }
            }
            return result
        }
    }

    private val timestampDesc = object : Comparator<SectionEntry> {
        override fun compare(e1: SectionEntry, e2: SectionEntry): Int {
            // Only the time comparison is reversed; the priority and title tie-breaks are the same
            // as in timestampAsc.
            var result = e2.timeOfDay.compareTo(e1.timeOfDay)
            if (result == 0) {
                result = e2.priority.level - e1.priority.level
                if (result == 0) {
                    result = e1.title.compareTo(e2.title)
                }
            }
            return result
        }
    }

    /** Компаратор по приоритету по возрастанию. При равных сначала группируем по дате, потом по заголовку */
    private val priorityAsc = object : Comparator<SectionEntry> {
        override fun compare(e1: SectionEntry, e2: SectionEntry): Int {
            var result = e1.priority.level - e2.priority.level
            if (result == 0) {
                result = timestampAsc.compare(e1, e2)
            }
            return result
        }
    }

    /** Компаратор по приоритету по убыванию. При равных сначала сортируем по дате по возрастанию, потом по заголовку */
    private val priorityDesc = object : Comparator<SectionEntry> {
        override fun compare(e1: SectionEntry, e2: SectionEntry): Int {
            var result = e2.priority.level - e1.priority.level
            if (result == 0) {
                result = timestampAsc.compare(e1, e2)
            }
            return result
        }
    }
}
