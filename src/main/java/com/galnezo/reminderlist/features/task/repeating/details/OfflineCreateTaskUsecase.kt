/*
 * Persists repeating tasks through the repository, then keeps their generated task entities in
 * step through the task generator. Creation fills a window ahead, deletion clears entities, and
 * update regenerates the parts flagged as changed. The generator is reached only after the
 * repository call succeeds, so a failed write leaves generated entities untouched. Each result
 * pairs the outcome with a String that these methods always leave empty.
 */
package com.galnezo.reminderlist.features.task.repeating.details

import app.theme.emptyAsNull
import com.galnezo.reminderlist.core.db.entity.MiniTag
import com.galnezo.reminderlist.core.db.repository.RepeatingTaskRepository
import com.galnezo.reminderlist.core.db.repository.TaskEntity
import com.galnezo.reminderlist.features.task.repeating.RepeatingTask2
import com.galnezo.reminderlist.features.task.repeating.TaskGenerator
import org.threeten.bp.LocalDate

class OfflineCreateTaskUsecase(
    private val taskRepository: RepeatingTaskRepository,
    private val taskGenerator: TaskGenerator
) : CreateTaskUsecase {
    /**
     * A null from createTask yields (null, "") with no generation. Otherwise the window runs from
     * today to today plus 30, e.g. day 0 through day 30.
     */
    override suspend fun createRepeatingTask(
        task: RepeatingTask2,
        tags: Set<MiniTag>,
    ): Pair<RepeatingTask2?, String> {
        return taskRepository.createTask(task, tags)?.let {
            val currentDate = LocalDate.now()
            val endDate = currentDate.plusDays(30L)

            // Сразу создаем задачи на ближайшие 30 дней
            taskGenerator.createTaskEntities(
                repeatingTaskId = it.taskId,
                from = currentDate,
                untilIncluding = endDate
            )

            Pair(first = it, second = "")
        } ?: Pair(first = null, second = "")
    }

    override suspend fun deleteRepeatingTask(task: RepeatingTask2): Pair<Boolean, String> {
        // Tasks that already carry a serverId are refused here, returning false before the
        // repository or generator is touched.
        if (task.serverId != null) {
            return Pair(false, "")
        }

        val id = emptyAsNull(task.taskId) ?: return Pair(false, "")

        taskRepository.deleteTask(id)
        taskGenerator.deleteTaskEntities(id, LocalDate.now())

        return Pair(true, "")
    }

    override suspend fun updateRepeatingTask(
        task: TaskEntity,
        tags: Set<MiniTag>,
        newTags: Set<MiniTag>,
        clearRelatedTasks: Boolean
    ): Pair<RepeatingTask2?, String> {
        return taskRepository.updateTask(task, tags, newTags)?.let {
            val startAt = task.startAtChanged
            val secondsOfDay = task.secondsOfDayChanged

            // Regeneration starts from the entity's changed start and time of day, not from the
            // returned task; clearRelatedTasks also forces it.
            taskGenerator.updateTaskEntities(
                repeatingTaskId = it.taskId,
                sectionsChanged = startAt || clearRelatedTasks,
                checklistChanged = task.change<Any?>("checklist") != null,
                reminderChanged = task.change<Any?>("reminder") != null || secondsOfDay
            )

            Pair(first = it, second = "")
        } ?: Pair(first = null, second = "")
    }
}
