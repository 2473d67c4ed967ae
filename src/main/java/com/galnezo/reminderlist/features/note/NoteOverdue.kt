package com.galnezo.reminderlist.features.note

import org.threeten.bp.LocalDate

/**
 * A note that is not done and whose date lies before [today]; an undated note is never overdue.
 */
fun Note2.isOverdue(today: LocalDate): Boolean =
    taskStatus != NoteStatus.DONE && timestamp != null && timestamp.date < today
