package com.galnezo.reminderlist.features.timeline.adapter

import k.b.a.f_2

/**
 * Groups the entries that share one date.
 */
data class Section(
    val date: f_2,
    val entries: List<SectionEntry>
)
