package com.galnezo.reminderlist.core.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A calendar of the device's calendar provider. system_visible is 1 when the provider shows it.
 */
@Entity(tableName = "calendar_account")
data class CalendarAccountEntity(
    @PrimaryKey
    val id: Long,
    val name: String,
    @ColumnInfo(name = "display_name")
    val displayName: String,
    val owner: String,
    val color: String?,
    @ColumnInfo(name = "system_visible")
    val systemVisible: Int
)
