/*
 * Plain pair of an id and an Int count; it carries no Room table annotation.
 */
package com.galnezo.reminderlist.core.db.entity

data class BoardListCount(val id: String, val count: Int)
