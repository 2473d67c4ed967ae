/*
 * Deletes a board list that exists only on the device, and its linked repeating tasks if asked to,
 * returning (success, message) where the message is always empty. All the work runs inside runIo.
 */
package com.galnezo.reminderlist.features.board

import com.galnezo.reminderlist.core.db.repository.BoardRepository
import com.galnezo.reminderlist.core.db.repository.RepeatingTaskRepository
import com.galnezo.reminderlist.features.task.repeating.TaskGenerator
import com.galnezo.reminderlist.features.task.repeating.details.OfflineCreateTaskUsecase
import com.galnezo.reminderlist.util.runIo

class OfflineDeleteBoardListUseCase(
    private val boardRepository: BoardRepository,
    private val rtaskRepository: RepeatingTaskRepository
) {

    /**
     * @return successfullyDeleted
     */
    suspend fun deleteList(boardList: BoardList, deleteItems: Boolean): Pair<Boolean, String> {
        return runIo {
            // A list that has a serverId is refused here with (false, "").
            if (boardList.serverId == null) {
                // delete also all the items

                if (deleteItems) {

                    val itemLinks = boardRepository.getRepeatingTasks(boardList.id)

                    val links = itemLinks.map { it.repeatingTaskId }

                    // Tasks already marked deleted are dropped, so they cannot block the deletion.
                    val tasks = rtaskRepository.getByIds(links).filter { !it.deleted }

                    if (tasks.isNotEmpty()) {
                        // All or nothing: with three live tasks of which one has a serverId, no
                        // task and not the list are deleted.
                        if (tasks.all { it.serverId == null }) {
                            val createTask = OfflineCreateTaskUsecase(rtaskRepository, TaskGenerator())
                            tasks.forEach {
                                createTask.deleteRepeatingTask(it)
                            }
                        } else {
                            return@runIo Pair(false, "")
                        }
                    }
                }
                // Also runs when deleteItems is false or when no live tasks are linked.
                boardRepository.deleteList(boardList, deleteItems)
                Pair(true, "")
            } else {
                Pair(false, "")
            }
        }
    }

}
