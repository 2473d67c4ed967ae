package com.galnezo.reminderlist.core.networking.model

/**
 * Looks up the board lists of a response by their numeric id.
 *
 * @property response The response holding the board lists, if any.
 */
class BoardListNameLookup(private val response: BoardListResponse?) {

    /**
     * The map is built once, on the first lookup. A null response or list gives an empty map.
     */
    private val boardMap by lazy {
        IdMaps.boardListsById(response?.lists) ?: emptyMap()
    }

    /**
     * Returns the id of the entry mapped to id, or null when id is null or has no entry.
     */
    fun boardName(id: Int?): String? = id?.let { boardMap[it]?.id }
}
