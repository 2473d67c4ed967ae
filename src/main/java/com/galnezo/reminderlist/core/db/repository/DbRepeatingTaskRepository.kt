/*
 * Stores repeating tasks and assembles each one into a RepeatingTask2 model, pulling its tags,
 * checklist metadata, reminder pattern and board list from the DAO and sibling repositories.
 * Loading a single task uses per-task attach helpers. List loads use batched helpers that query
 * once for all ids and leave a task unchanged when nothing matches. The write methods upsertTask,
 * updateTask and createTask save the task row first and then relink each related record. Deletes
 * clear the related records before removing the row, and the public suspend methods wrap their
 * blocking work in runIo.
 */
package com.galnezo.reminderlist.core.db.repository

import app.theme.emptyAsNull
import com.galnezo.reminderlist.core.db.DatabaseProvider
import com.galnezo.reminderlist.core.db.entity.BoardListRepeatingTask
import com.galnezo.reminderlist.core.db.entity.ChecklistMetadata
import com.galnezo.reminderlist.core.db.entity.MiniTag
import com.galnezo.reminderlist.core.db.entity.RepeatingTask
import com.galnezo.reminderlist.core.db.entity.RepeatingTaskInstance
import com.galnezo.reminderlist.core.db.entity.RepeatingTaskTag
import com.galnezo.reminderlist.features.task.repeating.RepeatingTask2
import com.galnezo.reminderlist.features.task.repeating.toEntity
import com.galnezo.reminderlist.features.task.repeating.toModel
import com.galnezo.reminderlist.util.IdGenerator
import com.galnezo.reminderlist.util.orNullIfEmpty
import com.galnezo.reminderlist.util.runIo
import org.threeten.bp.ZonedDateTime

class DbRepeatingTaskRepository internal constructor(
    private val tagRepository: TagRepository,
    private val checklistRepository: ChecklistRepository,
    private val boardRepository: BoardRepository,
) : RepeatingTaskRepository {
    /**
     * The DAO is fetched once at construction, so the database must be available when the
     * repository is first built.
     */
    private val repeatingTaskDao = DatabaseProvider.getDatabase().repeatingTaskDao()

    /** Builds the repository together with its default sibling repositories. */
    companion object {
        // getInstance always returns this one lazily created instance, while create builds a new
        // repository on every call.
        private val holder: DbRepeatingTaskRepository by lazy { create() }

        @JvmStatic
        fun getInstance(): DbRepeatingTaskRepository = holder

        fun create(): DbRepeatingTaskRepository =
            DbRepeatingTaskRepository(
                DbTagRepository.getInstance(),
                DbChecklistRepository.getInstance(),
                DbBoardRepository.getInstance(),
            )
    }

    /**
     * Each attach step returns a copy and issues its own query, so loading one task costs four
     * related lookups after the row itself.
     */
    private fun makeModel(taskEntity: RepeatingTask): RepeatingTask2 {
        return taskEntity
            .toModel()
            .attachTags()
            .attachChecklist()
            .attachReminderPattern()
            .attachBoardList()
    }

    private fun repeatingTaskById(id: String): RepeatingTask2? {
        return repeatingTaskDao.findById(id)?.let { makeModel(it) }
    }

    private fun RepeatingTask2.attachBoardList(): RepeatingTask2 {
        // The board list is overwritten with null when no link exists; attachChecklist instead
        // keeps the current value.
        return copy(boardList = boardRepository.getRepeatingTask(taskId)?.boardListId)
    }

    private fun List<RepeatingTask2>.attachBoardListList(): List<RepeatingTask2> {
        // One batched call returns a map keyed by task id; tasks missing from it keep their
        // current board list.
        val repeatingTasksBoardList = boardRepository.getRepeatingTasksByIds(map { it.taskId })
        return map {
            val boardListId = repeatingTasksBoardList[it.taskId]
            if (boardListId != null) {
                it.copy(boardList = boardListId.boardListId)
            } else {
                it
            }
        }
    }

    private fun RepeatingTask2.attachChecklist(): RepeatingTask2 {
        // With no metadata stored, the model is returned as it is.
        return checklistRepository.getRepeatingTaskMetadata(taskId)?.let {
            copy(checklist = it)
        } ?: this
    }

    private fun List<RepeatingTask2>.attachChecklists(): List<RepeatingTask2> {
        val repeatingTasksChecklist =
            checklistRepository.getRepeatingTaskMetadataMap(this.map { it.taskId })
        return map {
            val checklistMetadata = repeatingTasksChecklist[it.taskId]
            if (checklistMetadata != null) {
                it.copy(checklist = checklistMetadata)
            } else {
                it
            }
        }
    }

    private fun RepeatingTask2.attachReminderPattern(): RepeatingTask2 {
        // Only the first pattern the DAO returns is used, and the reminder becomes null when there
        // is none.
        return copy(
            reminder = repeatingTaskDao
                .findReminderPatterns(taskId)
                .firstOrNull()
                ?.pattern
        )
    }

    private fun List<RepeatingTask2>.attachReminderPatterns(): List<RepeatingTask2> {
        val repeatingIds = this.map { it.taskId }
        val reminderPatterns =
            repeatingTaskDao.findReminderPatternsByIds(repeatingIds).associateBy { it.taskId }

        return map {
            val reminderPattern = reminderPatterns[it.taskId]
            if (reminderPattern != null) {
                it.copy(reminder = reminderPattern.pattern)
            } else {
                it
            }
        }
    }

    private fun RepeatingTask2.attachTags(): RepeatingTask2 {
        // The loaded tags replace the model's tags as a set, so duplicate entries collapse.
        return tagRepository.loadMiniTagsForTask(taskId).let { tagEntities ->
            copy(tags = tagEntities.toSet())
        }
    }

    private fun List<RepeatingTask2>.attachTagsList(): List<RepeatingTask2> {
        // The map values are used directly as tags; tasks absent from the map keep the tags they
        // already had.
        val taskTags = tagRepository.loadMiniTagsByTaskIds(this.map { it.taskId })

        return map {
            val tagEntities = taskTags[it.taskId]
            if (tagEntities != null) {
                it.copy(tags = tagEntities)
            } else {
                it
            }
        }
    }

    /**
     * The batched counterparts of makeModel, applied to the whole list with one query per
     * relation.
     */
    private fun List<RepeatingTask>.makeModels(): List<RepeatingTask2> {
        return toModel()
            .attachReminderPatterns()
            .attachTagsList()
            .attachChecklists()
            .attachBoardListList()
    }

    /** Inserts or updates [entity] and relinks its tags, reminder pattern, checklist and board list. */
    fun upsertTask(
        entity: RepeatingTask,
        tagIds: List<String>?,
        reminder: String?,
        checklistId: String?,
        boardListId: String?
    ): RepeatingTask2? {
        // Nothing is written when the id is empty or null; the method then returns null.
        if (entity.id.emptyAsNull() != null) {
            // Old tag and board links are removed first, so the steps below replace them instead
            // of adding to them.
            tagRepository.removeTagsForTask(entity.id)
            boardRepository.deleteRepeatingTask(entity.id)
            // Whether the row already exists decides between insert and update.
            if (repeatingTaskDao.findById(entity.id) == null) {
                repeatingTaskDao.insert(entity)
            } else {
                repeatingTaskDao.update(entity)
            }
            // Only ids that loadTagsByIds resolves get linked. A null or empty list leaves the
            // task with no tags, because the links were removed above.
            if (tagIds != null && tagIds.orNullIfEmpty() != null) {
                tagRepository.linkRepeatingTaskTags(
                    tagRepository.loadTagsByIds(tagIds)
                        .map { RepeatingTaskTag(tagId = it.id, repeatingTaskId = entity.id) }
                )
            }
            // The reminder is always written, including null.
            repeatingTaskDao.setReminderPattern(entity.id, reminder)
            // A null checklistId leaves any existing checklist link in place, unlike the board
            // list, which was removed above.
            if (checklistId != null) {
                checklistRepository.setRepeatingTask(entity.id, checklistId)
            }
            if (boardListId != null) {
                boardRepository.saveRepeatingTask(BoardListRepeatingTask(entity.id, boardListId))
            }
            // The full model is read back from the database, so the result reflects what was
            // stored.
            return repeatingTaskById(entity.id)
        }
        return null
    }

    override suspend fun getById(id: String): RepeatingTask2? {
        return runIo { repeatingTaskById(id) }
    }

    override suspend fun getByIds(ids: List<String>): List<RepeatingTask2> {
        // An empty id list returns at once without querying.
        if (ids.isEmpty()) return emptyList()

        return runIo {
            repeatingTaskDao.findByIds(ids)
                .makeModels()
        }
    }

    override suspend fun getAll(): List<RepeatingTask2> {
        return runIo {
            repeatingTaskDao.findAll().makeModels()
        }
    }

    override suspend fun getForTaskGenerator(): List<RepeatingTask2> {
        return runIo {
            // Only tasks without a serverId, and toModel is used without attaching tags,
            // reminder, checklist or board list, so those stay at their defaults.
            repeatingTaskDao.findAll()
                .filter { it.serverId == null }
                .toModel()
        }
    }

    override suspend fun updateLastCreated(id: String, time: Long) {
        runIo {
            repeatingTaskDao.updateLastCreated(id, time)
        }
    }

    override suspend fun deleteTask(id: String) {
        runIo {
            deleteTaskData(id)
        }
    }

    override suspend fun getActiveCount(): Int {
        return runIo {
            repeatingTaskDao.countActive()
        }
    }

    override suspend fun getTaskInstances(
        taskIds: String,
        since: Long
    ): List<RepeatingTaskInstance> {
        return runIo {
            repeatingTaskDao.findInstances(taskIds, since)
        }
    }

    override suspend fun insertTaskInstances(instances: List<RepeatingTaskInstance>) {
        runIo {
           repeatingTaskDao.insertInstances(instances)
        }
    }

    override suspend fun deleteTaskInstances(taskId: String, instances: List<String>) {
        runIo {
            repeatingTaskDao.deleteInstances(taskId, instances)
        }
    }

    override suspend fun triggerUpdates(ids: List<String>) {
        runIo {
            // Every listed task is stamped with the current time in epoch seconds.
            repeatingTaskDao.markUpdated(ids, ZonedDateTime.now().toEpochSecond())
        }
    }

    override suspend fun updateTask(
        taskEntity: TaskEntity,
        tags: Set<MiniTag>,
        originalTags: Set<MiniTag>
    ): RepeatingTask2? {
        val task = taskEntity.new
        // An empty task id marks an unsaved task, and null is returned for it.
        if (task.taskId.isEmpty()) return null

        return runIo {
            // The row is updated before the relations. Tags always go through updateTags, while
            // the other relations are rewritten only when taskEntity.change returns a change for
            // their key, whose value is cast to the expected type.
            repeatingTaskDao.update(task.toEntity())
            var result = task.updateTags(tags, originalTags)
            taskEntity.change<Any?>("reminder")?.let {
                result = result.updateReminderPattern(it.value as String?)
            }
            taskEntity.change<Any?>("checklist")?.let {
                result = result.updateChecklist(it.value as ChecklistMetadata?)
            }
            taskEntity.change<Any?>("list_id")?.let {
                result = result.updateBoardList(it.value as String?)
            }
            result
        }
    }

    private fun RepeatingTask2.updateBoardList(boardListId: String?): RepeatingTask2 {
        // The existing link is deleted first, so a saved link replaces any earlier one and a null
        // id leaves none.
        boardRepository.deleteRepeatingTask(taskId)
        if (boardListId != null) {
            boardRepository.saveRepeatingTask(BoardListRepeatingTask(taskId, boardListId))
        }

        return copy(boardList = boardListId)
    }

    private fun RepeatingTask2.updateChecklist(checklist: ChecklistMetadata?): RepeatingTask2 {
        if (this.taskId.isEmpty()) return this

        // A null checklist passes null, the same call deleteTaskData uses to detach a checklist.
        checklistRepository.setRepeatingTask(taskId, checklist?.id)
        return copy(checklist = checklist)
    }

    private fun RepeatingTask2.updateReminderPattern(reminder: String?): RepeatingTask2 {
        if (this.taskId.isEmpty()) return this

        repeatingTaskDao.setReminderPattern(taskId, reminder)
        return copy(reminder = reminder)
    }

    private fun RepeatingTask2.updateTags(
        tags: Set<MiniTag>,
        originalTags: Set<MiniTag>
    ): RepeatingTask2 {
        // When both sets are empty, no tag links are touched.
        if (this.taskId.isEmpty() || (tags.isEmpty() && originalTags.isEmpty())) return this

        // Every tag in tags is linked with mark = true, then links for originalTags are removed,
        // and the tags are reloaded so the model matches the stored links.
        tagRepository.linkRepeatingTaskTags(
            tags.map { RepeatingTaskTag(tagId = it.id, repeatingTaskId = this.taskId) },
            mark = true
        )
        tagRepository.removeRepeatingTaskTags(
            originalTags.map { RepeatingTaskTag(tagId = it.id, repeatingTaskId = this.taskId) }
        )

        return attachTags()
    }

    override suspend fun createTask(task: RepeatingTask2, tags: Set<MiniTag>): RepeatingTask2? {
        // Tasks that already have an id are refused with null; only new tasks are created here.
        if (task.taskId.isNotEmpty()) return null

        val newTask = task.copy(
            taskId = IdGenerator.generate()
        )

        return runIo {
            repeatingTaskDao.insert(newTask.toEntity())
            // The original tag set is empty, so only links are added. Each step returns a copy,
            // and the chain yields the model with all four relations applied.
            newTask.updateTags(tags, emptySet<MiniTag>())
                .updateReminderPattern(task.reminder)
                .updateChecklist(task.checklist)
                .updateBoardList(task.boardList)
        }
    }

    override suspend fun search(query: String): List<RepeatingTask2> {
        return runIo {
            repeatingTaskDao.searchByTitle(query)
                .makeModels()
        }
    }

    override suspend fun getForTag(tagId: String): List<RepeatingTask2> {
        return runIo {
            repeatingTaskDao.findByTagId(tagId)
                .makeModels()
        }
    }

    /**
     * Each id is passed to deleteTaskByLocalId, and ids with no matching task are dropped by
     * mapNotNull. The result therefore lists only the task ids that were deleted.
     */
    override suspend fun deleteTasksWithServerIds(ids: List<Int>): List<String> = runIo {
        ids.mapNotNull { id ->
            deleteTaskByLocalId(id)
        }
    }

    /**
     * The related records are cleared before the row is deleted, and a deletion time in epoch
     * seconds is recorded last.
     */
    private fun deleteTaskData(taskId: String) {
        tagRepository.removeTagsForTask(taskId)
        checklistRepository.setRepeatingTask(taskId, null)
        repeatingTaskDao.deleteRecord(taskId)
        boardRepository.deleteRepeatingTask(taskId)

        repeatingTaskDao.updateDeletedAt(taskId, ZonedDateTime.now().toEpochSecond())
    }

    /**
     * The id is looked up with findByServerId. The method is not suspend and runs on the caller's
     * thread, so deleteTasksWithServerIds wraps it in runIo.
     */
    override fun deleteTaskByLocalId(localId: Int): String? {
        val task = repeatingTaskDao.findByServerId(localId)
        if (task != null) {
            deleteTaskData(task.id)
        }
        return task?.id
    }
}
