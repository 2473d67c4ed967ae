/*
 * Sends repeating-task create, update and delete calls to one of two CreateTaskUsecase delegates:
 * an offline one built on the repeating-task repository and a task generator, and an online one
 * built on the same repository. Each delegate's result is returned unchanged.
 */
package com.galnezo.reminderlist.features.task.repeating.details

import com.galnezo.reminderlist.core.db.entity.MiniTag
import com.galnezo.reminderlist.core.db.repository.DbRepeatingTaskRepository
import com.galnezo.reminderlist.core.db.repository.TaskEntity
import com.galnezo.reminderlist.features.task.repeating.RepeatingTask2
import com.galnezo.reminderlist.features.task.repeating.TaskGenerator
import com.galnezo.reminderlist.features.user.UserStore

class UserAwareTaskUsecase : CreateTaskUsecase {
    // Each usecase is only created when it is first needed
    private val localUsecaseLazy by lazy {
        OfflineCreateTaskUsecase(
            DbRepeatingTaskRepository.getInstance(),
            TaskGenerator()
        )
    }
    private val remoteUsecaseLazy by lazy {
        OnlineRepeatingTaskUsecase(
            DbRepeatingTaskRepository.getInstance()
        )
    }

    /**
     * Sign-in is checked on each call, so signing in or out between calls changes which delegate
     * handles the next create.
     */
    override suspend fun createRepeatingTask(
        task: RepeatingTask2,
        tags: Set<MiniTag>
    ): Pair<RepeatingTask2?, String> =
        if (UserStore
                .getInstance()
                .isSignedIn
        ) {
            getRemoteUsecase().createRepeatingTask(
                task,
                tags
            )
        } else {
            getLocalUsecase().createRepeatingTask(
                task,
                tags
            )
        }

    /**
     * Routing depends on the task's serverId rather than sign-in, so a signed-in user's task with
     * no serverId is still deleted locally.
     */
    override suspend fun deleteRepeatingTask(task: RepeatingTask2): Pair<Boolean, String?> {
        return if (task.serverId == null) {
            getLocalUsecase().deleteRepeatingTask(task)
        } else {
            getRemoteUsecase().deleteRepeatingTask(task)
        }
    }

    override suspend fun updateRepeatingTask(
        taskEntity: TaskEntity,
        tags: Set<MiniTag>,
        removedTags: Set<MiniTag>,
        regenerate: Boolean
    ): Pair<RepeatingTask2?, String?> {
        // The serverId is read from the task wrapped in the entity, so local or remote handling
        // follows that task.
        return if (taskEntity.task.serverId == null) {
            getLocalUsecase().updateRepeatingTask(
                taskEntity,
                tags,
                removedTags,
                regenerate
            )
        } else {
            getRemoteUsecase().updateRepeatingTask(
                taskEntity,
                tags,
                removedTags,
                regenerate
            )
        }
    }

    /**
     * Kotlin's default lazy is synchronized, so concurrent first calls still build only one
     * instance, which later calls reuse.
     */
    private fun getLocalUsecase(): CreateTaskUsecase = localUsecaseLazy

    private fun getRemoteUsecase(): CreateTaskUsecase = remoteUsecaseLazy
}
