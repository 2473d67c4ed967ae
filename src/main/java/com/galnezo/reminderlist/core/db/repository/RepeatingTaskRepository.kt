/*
 * Declares the suspend operations on repeating tasks: lookups by id, ids, tag, search or for the
 * task generator, creation and update together with the tag set, and storage of the instances made
 * from each task. getById, createTask and updateTask return nullable results that callers must
 * handle.
 */
package com.galnezo.reminderlist.core.db.repository

import com.galnezo.reminderlist.core.db.entity.MiniTag
import com.galnezo.reminderlist.core.db.entity.RepeatingTaskInstance
import com.galnezo.reminderlist.features.task.repeating.RepeatingTask2

/**
 * Repeating tasks with their tags, reminder pattern, checklist and board list, and the notes made
 * from them.
 */
interface RepeatingTaskRepository {
    suspend fun getById(id: String): RepeatingTask2?

    suspend fun getByIds(ids: List<String>): List<RepeatingTask2>

    suspend fun getAll(): List<RepeatingTask2>

    suspend fun getForTaskGenerator(): List<RepeatingTask2>

    suspend fun search(query: String): List<RepeatingTask2>

    suspend fun getForTag(tagId: String): List<RepeatingTask2>

    suspend fun getActiveCount(): Int

    suspend fun createTask(task: RepeatingTask2, tags: Set<MiniTag>): RepeatingTask2?

    suspend fun updateTask(taskEntity: TaskEntity, tags: Set<MiniTag>, originalTags: Set<MiniTag>): RepeatingTask2?

    suspend fun updateLastCreated(repeatingTaskId: String, lastCreated: Long)

    suspend fun triggerUpdates(ids: List<String>)

    suspend fun deleteTask(id: String)

    suspend fun deleteTasksWithServerIds(ids: List<Int>): List<String>

    /**
     * Unlike the other deletes this is not suspend, so it runs on the caller's thread; it takes an
     * Int id and returns a nullable String.
     */
    fun deleteTaskByLocalId(localId: Int): String?

    suspend fun getTaskInstances(taskIds: String, since: Long): List<RepeatingTaskInstance>

    suspend fun insertTaskInstances(instances: List<RepeatingTaskInstance>)

    suspend fun deleteTaskInstances(taskId: String, instances: List<String>)
}
