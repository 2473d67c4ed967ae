/*
 * Creates, updates and deletes the dated notes that stand for single occurrences of a repeating
 * task, and keeps a record of those occurrences. createTaskEntities goes through a date range one
 * day at a time. It skips days that already have a recorded instance and builds a note for each
 * valid day, giving it a copied checklist and a board-list position. It then stores the instances
 * and the task's lastCreated day. generateNewTaskEntities picks each task up from the day after
 * lastCreated, never earlier than today, and generateIfStale limits how often it runs.
 * updateTaskEntities either regenerates from today or changes the existing notes in place, and it
 * leaves synced or deleted tasks alone.
 */
package com.galnezo.reminderlist.features.task.repeating

import com.galnezo.reminderlist.ReflogApp
import com.galnezo.reminderlist.analytics.Events
import com.galnezo.reminderlist.analytics.NoticeListener
import com.galnezo.reminderlist.analytics.track
import com.galnezo.reminderlist.core.db.entity.RepeatingTaskInstance
import com.galnezo.reminderlist.core.db.repository.ChecklistRepository
import com.galnezo.reminderlist.core.db.repository.DbBoardRepository
import com.galnezo.reminderlist.core.db.repository.DbChecklistRepository
import com.galnezo.reminderlist.core.db.repository.DbNoteRepository
import com.galnezo.reminderlist.core.db.repository.DbRepeatingTaskRepository
import com.galnezo.reminderlist.core.db.repository.NoteRepository
import com.galnezo.reminderlist.core.db.repository.RepeatingTaskRepository
import com.galnezo.reminderlist.features.board.ChangeBoardListUsecase
import com.galnezo.reminderlist.features.checklist.metadata as toMetadata
import com.galnezo.reminderlist.features.note.NoteBoardList
import com.galnezo.reminderlist.features.note.Note2
import com.galnezo.reminderlist.features.reminders.getValidityForDay
import com.galnezo.reminderlist.features.reminders.ReminderValidity
import com.galnezo.reminderlist.features.timeline.startOfDayEpoch
import com.galnezo.reminderlist.features.user.prefs.AnalyticsTracker
import com.galnezo.reminderlist.util.epochToDateTime
import com.galnezo.reminderlist.util.epochToLocalDate
import com.galnezo.reminderlist.util.logDebug
import com.galnezo.reminderlist.util.logError
import com.galnezo.reminderlist.util.minutesBetween
import app.theme.emptyAsNull
import org.threeten.bp.ZonedDateTime as DateTime
import org.threeten.bp.LocalDate
import kotlin.comparisons.maxOf

/**
 * Its repositories are taken from singletons when the object is built, so every TaskGenerator
 * works on the same shared stores.
 */
class TaskGenerator {
    private val repeatingTaskRepository: RepeatingTaskRepository = DbRepeatingTaskRepository.getInstance()
    private val instanceRepository: NoteRepository = DbNoteRepository.getInstance()
    private val checklistRepository: ChecklistRepository = DbChecklistRepository.getInstance()
    private val noteBoardRepository = ChangeBoardListUsecase(instanceRepository, DbBoardRepository.getInstance())
    private val logger: NoticeListener = ReflogApp.requireInstance().dependencies

    suspend fun createTaskEntities(
        repeatingTaskId: String,
        from: LocalDate,
        untilIncluding: LocalDate
    ): TaskUpdateResult {
        // A reversed range is rejected before any repository is read.
        if (from > untilIncluding) {
            logger.onMessage("Task Generator: from > untilIncluding: $from, $untilIncluding")
            return TaskUpdateResult(false)
        }

        val task = repeatingTaskRepository.getById(repeatingTaskId)
        if (task == null) {
            logger.onMessage("Task Generator: task is null")
            track(Events.taskGeneratorTaskIsNull())
            return TaskUpdateResult(false)
        }

        // A task that has a serverId gets no locally generated notes; this method only logs,
        // tracks and returns false for it.
        if (task.serverId != null) {
            logger.onMessage("Task Generator: task is synced. Don't create entities")
            track(Events.taskGeneratorTaskIsSynced())
            return TaskUpdateResult(false)
        }

        if (task.isDeleted) {
            logger.onMessage("Task Generator: task is deleted")
            track(Events.taskGeneratorTaskIsDeleted())
            return TaskUpdateResult(false)
        }

        if (isExpired(task, from)) {
            logger.onMessage("Task is expired. from: $from, expiry: ${task.endTimestamp}")
            return TaskUpdateResult(false)
        }

        // Instances recorded from the start of `from` are reduced to their local dates. Any
        // recorded instance on a day blocks a new note for that whole day, so repeated or
        // overlapping runs create no duplicates.
        val datesToSkip = repeatingTaskRepository
            .getTaskInstances(repeatingTaskId, from.startOfDayEpoch())
            .map { it.timestamp.epochToLocalDate() }
            .toSet()
        logDebug { "Dates to skip: $datesToSkip" }

        val allTasks = mutableListOf<Note2>()
        var date = from
        // Starts at the current time and moves forward one day after each valid day, even when
        // creation fails. A later-dated note therefore always gets a later createdAt than an
        // earlier one from the same run.
        var createdAt = DateTime.now()
        while (date <= untilIncluding) {
            // Skip all dates which already have an entity
            if (date in datesToSkip) {
                logDebug { "$date is present in dates to skip." }
                date = date.plusDays(1)
                continue
            }

            // Days the task's validity rules reject only move the date forward; no note is made
            // and createdAt stays the same.
            val taskValidity = getTaskValidityForDay(task, date)
            if (taskValidity.isValid()) {
                val taskForDate = createTaskEntity(task, date, createdAt)
                createdAt = createdAt.plusDays(1)

                if (taskForDate != null) {
                    allTasks += taskForDate
                    logDebug { "Task created for: ${taskForDate.timestamp}" }
                } else {
                    logError { "Unable to create task" }
                }
            }
            date = date.plusDays(1)
        }

        // Notes without a timestamp are counted in the result but get no instance record, so later
        // runs cannot find them through datesToSkip.
        val instances = allTasks.mapNotNull {
            if (it.timestamp != null) {
                RepeatingTaskInstance(task.taskId, id = it.id, it.timestamp!!.timestamp.toEpochSecond())
            } else null
        }

        if (instances.isNotEmpty()) {
            repeatingTaskRepository.insertTaskInstances(instances)

            // After the loop, date is one day past untilIncluding, so this stores the start of
            // untilIncluding. For example, a run over the 3rd to the 10th stores the 10th even if
            // that day was skipped or invalid. Nothing is stored when no instance was created.
            repeatingTaskRepository.updateLastCreated(
                repeatingTaskId = task.taskId,
                lastCreated = date.minusDays(1).startOfDayEpoch()
            )

            track(Events.taskGeneratorTasksCreated(instances.size))
        }

        logDebug { "Total tasks created: ${allTasks.size}" }

        // Returns true even when no notes were made; the count includes notes that have no
        // timestamp.
        return TaskUpdateResult(true, allTasks.size)
    }

    /**
     * @return new [Note2] is created based on all data in [repeatingTask].
     * Checklists and Boards are updated, assigned to new entity
     */
    private suspend fun createTaskEntity(
        repeatingTask: RepeatingTask2,
        date: LocalDate,
        createdAt: DateTime
    ): Note2? {
        // Each generated note gets its own copy of the checklist with a new id. The server id is
        // not kept.
        val checklist = repeatingTask.checklist?.id?.let { id ->
            checklistRepository.duplicate(id, copyState = false, skipIfEmpty = false)
        }
        // A blank board-list id is treated the same as having no list.
        val noteListId = repeatingTask.boardList
            ?.emptyAsNull()

        // The new note's place in the list comes from newOrderForList for that list, converted to
        // Float.
        val boardList = noteListId?.let { id ->
            val newOrder = noteBoardRepository.newOrderForList(id)
            NoteBoardList(id, newOrder.toFloat())
        }

        val entity = repeatingTask.toTaskEntity(
            date = date,
            metadata = checklist?.toMetadata(),
            list = boardList,
            createdAt = createdAt
        )

        // The task's tags are passed as the first set and an empty set as the second.
        return instanceRepository.createOrUpdateNote(entity, repeatingTask.tags, emptySet())
    }

    /**
     * Delete all [Note2] which is linked to [repeatingTaskId]
     * starting from [from], including this date
     */
    suspend fun deleteTaskEntities(repeatingTaskId: String, from: LocalDate) {
        // Using the start of the day means notes that fall earlier on the `from` day are deleted
        // too.
        val fromEpoch = from.startOfDayEpoch()
        val instances = instanceRepository.getRepeatedTaskInstances(repeatingTaskId, fromEpoch)

        // Notes are removed one at a time first. After that, only the instance records whose ids
        // were found are deleted.
        for (entity in instances) {
            instanceRepository.deleteNotePermanently(entity)
        }

        val entityIds = instances.map { it.id }
        if (entityIds.isNotEmpty()) {
            track(Events.taskGeneratorTasksDeleted(entityIds.size))
            repeatingTaskRepository.deleteTaskInstances(repeatingTaskId, entityIds)
        }
    }

    suspend fun generateIfStale() {
        val lastUpdate = AnalyticsTracker.instance
            .getTimestamp("repeating_tasks_instances_created")
            ?.epochToDateTime()

        val now = DateTime.now()

        // Generation runs when no timestamp has been saved, or when minutesBetween reports more
        // than 30 minutes since the last run.
        val timeToUpdate = lastUpdate == null || now.minutesBetween(lastUpdate) > 30
        if (timeToUpdate) {
            // The horizon is 30 days after today, inclusive.
            val until = LocalDate.now().plusDays(30)
            generateNewTaskEntities(until)
        }
    }

    suspend fun generateNewTaskEntities(until: LocalDate) {
        // The timestamp is saved before any work is done, so a run that fails or finds no tasks
        // still resets the 30-minute wait.
        AnalyticsTracker.instance
            .saveTimestamp("repeating_tasks_instances_created")

        logDebug { "Generate new task entities until: $until" }
        val forTaskGenerator = repeatingTaskRepository.getForTaskGenerator()
        if(forTaskGenerator.isEmpty()) {
            logDebug { "No repeating tasks found." }
            return
        }
        val today = LocalDate.now()
        for (repeatingTask in forTaskGenerator) {
            // Work resumes on the day after lastCreated. For example, if lastCreated is the 10th,
            // generation starts on the 11th; a task with no lastCreated starts today.
            val from = (repeatingTask.lastCreated?.epochToLocalDate()?.plusDays(1)) ?: today

            // Past days are never filled in. If lastCreated is the 10th and today is the 15th,
            // generation starts on the 15th.
            val from2 = maxOf(from, today)
            if (isExpired(repeatingTask, from2)) {
                logDebug { "repeating task is expired: ${repeatingTask.title}, ${repeatingTask.taskId}, ${repeatingTask.endTimestamp}" }
                continue
            }

            logDebug { "Create new tasks for: ${repeatingTask.title}, ${repeatingTask.taskId}" }
            logDebug { "Create new tasks from: $from2 - $until" }
            // The result is ignored, so a task that is rejected inside createTaskEntities does not
            // stop the loop.
            createTaskEntities(repeatingTask.taskId, from2, until)
        }
    }

    /**
     * 1) If [sectionsChanged] or [reminderChanged] is set, all [Note2] from today on
     * are deleted with [deleteTaskEntities] and regenerated for the next 30 days.
     *
     * 2) Otherwise all most common fields should be updated
     */
    suspend fun updateTaskEntities(
        repeatingTaskId: String,
        sectionsChanged: Boolean,
        checklistChanged: Boolean,
        reminderChanged: Boolean,
    ): TaskUpdateResult {
        // A missing task returns false without being logged or tracked, unlike the checks below.
        val task = repeatingTaskRepository.getById(repeatingTaskId) ?: return TaskUpdateResult(false)

        if (task.serverId != null) {
            logger.onMessage("Task Generator: task is synced. Don't create entities")
            track(Events.taskGeneratorTaskIsSynced())
            return TaskUpdateResult(false)
        }

        if (task.isDeleted) {
            logger.onMessage("Task Generator: task is deleted")
            track(Events.taskGeneratorTaskIsDeleted())
            return TaskUpdateResult(false)
        }

        val today = LocalDate.now()

        // A change to the checklist alone does not trigger regeneration; it goes through the
        // in-place update below.
        val regenerateAll = sectionsChanged || reminderChanged

        if (regenerateAll) {
            deleteTaskEntities(repeatingTaskId, today)
            // Generates 31 days, today through today plus 30, after the notes from today on have
            // been removed.
            return createTaskEntities(repeatingTaskId, today, today.plusDays(30))
        }

        logDebug { "Only basic updates." }
        // Only notes from the start of today onward are updated; past occurrences keep their old
        // values.
        val entities = instanceRepository.getRepeatedTaskInstances(repeatingTaskId, today.startOfDayEpoch())
        logDebug { "entities found: ${entities.size}" }

        if (entities.isEmpty()) return TaskUpdateResult(true, 0)

        // A checklist id is passed only when the checklist changed; otherwise null is passed.
        val modifyChecklistId = if (checklistChanged) {
           task.checklist?.id
        } else null

        val updatedEntities = entities.map { existingTask ->
            toUpdateEntity(task, existingTask)
        }

        for (entity in updatedEntities) {
            logDebug { "Update entity: ${entity.timestamp}" }
            // The task's board list is always passed, whether or not it changed.
            instanceRepository.updateRepeatingTaskEntity(
                entity,
                checklistId = modifyChecklistId,
                boardListId = task.boardList,
            )
        }
        track(Events.taskGeneratorTasksUpdated(updatedEntities.size))

        return TaskUpdateResult(true, updatedEntities.size)
    }
}

/**
 * These file-private helpers hand the calls above to the matching RepeatingTask2 and
 * ReminderValidity members.
 */
private fun isExpired(task: RepeatingTask2, date: LocalDate) = task.isExpired(date)

private fun getTaskValidityForDay(task: RepeatingTask2, date: LocalDate) = task.getValidityForDay(date)

private fun ReminderValidity.isValid() = valid

private fun toUpdateEntity(task: RepeatingTask2, note: Note2) = task.toUpdateEntity(note)

private val RepeatingTask2.isDeleted
    get() = deleted
