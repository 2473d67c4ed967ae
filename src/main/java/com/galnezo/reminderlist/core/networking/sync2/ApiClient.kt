package com.galnezo.reminderlist.core.networking.sync2

/**
 * Pulls and pushes one kind of item: sync runs both on its own, getAllCount pulls everything and
 * returns how many items changed, push sends local changes.
 */
interface ApiClient {
    fun sync()
    suspend fun getAllCount(): Int
    suspend fun push()
}
