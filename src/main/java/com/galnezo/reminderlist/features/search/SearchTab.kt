/*
 * Describes one search tab by its id, display title and view type.
 */
package com.galnezo.reminderlist.features.search

import app.theme.SnackbarMessage

data class SearchTab(
    val id: String,
    val title: SnackbarMessage,
    val viewType: Int
)
