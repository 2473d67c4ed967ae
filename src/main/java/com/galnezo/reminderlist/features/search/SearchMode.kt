package com.galnezo.reminderlist.features.search

/**
 * What a search looks for: the text typed in the field ([QUERY]) or the items that carry one tag
 * ([TAG]).
 */
enum class SearchMode {
    QUERY,
    TAG,
}
