package com.galnezo.reminderlist.core.networking.model

/**
 * A response that carries board lists, for [BoardListNameLookup].
 */
interface BoardListResponse {
    val lists: List<NBoardList>?
}
