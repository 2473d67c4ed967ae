package com.galnezo.reminderlist.features.board

/** The progress of one list (its items done, overdue, notes, repeating tasks). */
typealias CompletionStats = ListProgress
