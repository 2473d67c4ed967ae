/*
 * Room join entity tying a checklist to a repeating task; each pair is stored once, and the
 * foreign keys need both parent rows to exist.
 */
package com.galnezo.reminderlist.core.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey

/**
 * Links a checklist to a repeating task; its instances get copies of it.
 */
@Entity(
    tableName = "repeating_task_checklist",
    primaryKeys = ["checklist_id", "rtask_id"],
    foreignKeys = [
        ForeignKey(entity = Checklist::class, parentColumns = ["id"], childColumns = ["checklist_id"]),
        ForeignKey(entity = RepeatingTask::class, parentColumns = ["id"], childColumns = ["rtask_id"])
    ]
)
/**
 * The rtask_id column, indexed alone, backs the field taskId.
 */
data class RepeatingTaskChecklist(
    @ColumnInfo(name = "checklist_id")
    val checklistId: String,
    @ColumnInfo(name = "rtask_id", index = true)
    val taskId: String
)
