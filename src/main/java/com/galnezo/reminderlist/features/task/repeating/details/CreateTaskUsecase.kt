package com.galnezo.reminderlist.features.task.repeating.details

import com.galnezo.reminderlist.core.db.entity.MiniTag
import com.galnezo.reminderlist.core.db.repository.TaskEntity
import com.galnezo.reminderlist.features.task.repeating.RepeatingTask2

/**
 * Creates, updates and deletes one repeating task. The first element of each result is the saved
 * task (null when nothing was saved) or whether the delete went through; the second is a message
 * for the user, empty when there is nothing to say.
 */
interface CreateTaskUsecase {
    /**
     * The local usecase overrides this one; the server usecase overrides [saveRepeatingTask].
     */
    suspend fun createRepeatingTask(task: RepeatingTask2, tags: Set<MiniTag>): Pair<RepeatingTask2?, String> =
        saveRepeatingTask(task, tags)

    suspend fun saveRepeatingTask(task: RepeatingTask2, tags: Set<MiniTag>): Pair<RepeatingTask2?, String> =
        createRepeatingTask(task, tags)

    suspend fun updateRepeatingTask(
        task: TaskEntity,
        tags: Set<MiniTag>,
        removedTags: Set<MiniTag>,
        regenerate: Boolean
    ): Pair<RepeatingTask2?, String?>

    suspend fun deleteRepeatingTask(task: RepeatingTask2): Pair<Boolean, String?>
}

typealias OnlineRepeatingTaskUsecase = OnlineCreateTaskUsecase
