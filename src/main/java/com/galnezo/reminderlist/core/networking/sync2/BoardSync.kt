package com.galnezo.reminderlist.core.networking.sync2

/**
 * Pulls and pushes board lists.
 */
interface BoardSync {
    fun fetchBoardLists()
    suspend fun countBoardLists(): Int
    suspend fun pushBoardLists()
}
