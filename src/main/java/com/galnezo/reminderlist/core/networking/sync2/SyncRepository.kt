package com.galnezo.reminderlist.core.networking.sync2

import com.galnezo.reminderlist.features.task.repeating.RepeatingTask2

/**
 * Pulls and pushes repeating tasks. Create and update return the saved task, or null with the
 * user-facing error message ("" when there is none).
 */
interface SyncRepository {
    fun fetch()
    suspend fun createTask(task: RepeatingTask2): Pair<RepeatingTask2?, String>
    suspend fun updateRepeatingTask(task: RepeatingTask2, updateChecklist: Boolean): Pair<RepeatingTask2?, String>
    suspend fun fetchAll(): Int
    suspend fun pushOfflineTasks(): Int
    suspend fun pushUpdatedTasks(): Int
}
