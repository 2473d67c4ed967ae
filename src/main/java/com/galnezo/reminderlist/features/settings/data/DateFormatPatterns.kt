package com.galnezo.reminderlist.features.settings.data

/**
 * The date formats offered for the time column of the CSV export; the saved choice is an index into
 * this list, so new patterns go at the end.
 */
fun dateFormatPatterns(): List<String> = listOf(
    "yyyy-MM-dd HH:mm",
    "dd/MM/yyyy HH:mm",
    "MM/dd/yyyy hh:mm a",
    "dd.MM.yyyy HH:mm"
)
