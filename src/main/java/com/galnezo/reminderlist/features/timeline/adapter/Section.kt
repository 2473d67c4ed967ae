/*
 * Groups the timeline entries that fall on one calendar date; the entry list is mutable.
 */
package com.galnezo.reminderlist.features.timeline.adapter

import org.threeten.bp.LocalDate

data class Section(
    val date: LocalDate,
    val entries: MutableList<SectionEntry>
)
