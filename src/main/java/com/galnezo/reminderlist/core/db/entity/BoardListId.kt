/*
 * Plain holder of an id, its nullable server id and an Int deletion flag, matching those BoardList
 * columns.
 */
package com.galnezo.reminderlist.core.db.entity

data class BoardListId(val id: String, val serverId: Int?, val isDeleted: Int)
