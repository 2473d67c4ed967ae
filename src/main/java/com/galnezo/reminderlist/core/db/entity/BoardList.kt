/*
 * Room entity for the board_list table: each row is one list, keyed by a string id and tied to its
 * board through board_id.
 */
package com.galnezo.reminderlist.core.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * The index on board_id serves queries that fetch all lists of one board.
 */
@Entity(
    tableName = "board_list",
    indices = [
        Index(name = "noref_index_list_list_id", value = ["board_id"])
    ]
)
/**
 * Deletion and archiving are stored as Int flags, not Boolean; serverId and syncedAt default to
 * null.
 */
data class BoardList(

    @PrimaryKey
    val id: String,

    @ColumnInfo(name = "server_id")
    val serverId: Int? = null,

    @ColumnInfo(name = "board_id")
    val boardId: String,

    val title: String,

    val color: String?,

    @ColumnInfo(name = "sort_order")
    val sortOrder: Int,

    @ColumnInfo(name = "list_order")
    val order: Float,

    @ColumnInfo(name = "created_at")
    val createdAt: Long,

    @ColumnInfo(name = "updated_at")
    val updatedAt: Long,

    @ColumnInfo(name = "is_deleted")
    val isDeleted: Int,

    @ColumnInfo(name = "archived")
    val isArchived: Int = 0,

    @ColumnInfo(name = "synced_at")
    val syncedAt: Double? = null
)
