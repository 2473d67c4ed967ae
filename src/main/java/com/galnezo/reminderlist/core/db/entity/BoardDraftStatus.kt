/*
 * Plain data holder pairing an id and a list id with Int type and status codes and a nullable due
 * date.
 */
package com.galnezo.reminderlist.core.db.entity

data class BoardDraftStatus(val id: String, val listId: String, val type: Int, val status: Int, val dueDate: Int?)
