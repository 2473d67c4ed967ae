package com.galnezo.reminderlist.core.db.entity

/**
 * Query projection: the lowest and highest list order on the board; both null with no lists.
 */
data class BoardOrder(val first: Float?, val last: Float?)
