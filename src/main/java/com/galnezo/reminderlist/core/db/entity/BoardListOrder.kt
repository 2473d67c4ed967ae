package com.galnezo.reminderlist.core.db.entity

/**
 * first and last are nullable, so callers must handle either being null.
 */
data class BoardListOrder(val id: String, val first: Float?, val last: Float?)
