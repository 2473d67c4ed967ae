/*
 * Stores notes in SQLite through noteDao and keeps each note's tags, reminders, checklist link and
 * board-list placement in step with it through the other repositories. Reads fetch note rows
 * first, then pass the models through attach* helpers, which look up related data by note id and
 * copy it into each Note2. Writes save the note row first, so that a new note has an id, and then
 * update each related table from the model. Sync upserts clear a note's links before writing the
 * incoming ones, and they skip incoming data that is not newer unless forced. One shared instance
 * comes from the lazy holder in FACTORY.
 */
package com.galnezo.reminderlist.core.db.repository

import androidx.sqlite.db.SimpleSQLiteQuery
import app.theme.emptyAsNull
import com.galnezo.reminderlist.core.db.DatabaseProvider
import com.galnezo.reminderlist.core.db.dao.NoteDao
import com.galnezo.reminderlist.core.db.entity.BoardListNote
import com.galnezo.reminderlist.core.db.entity.MiniTag
import com.galnezo.reminderlist.core.db.entity.Note
import com.galnezo.reminderlist.core.db.entity.NoteTag
import com.galnezo.reminderlist.core.db.entity.PushedNote
import com.galnezo.reminderlist.features.board.ChangeBoardListUsecase
import com.galnezo.reminderlist.features.note.NoteBoardList
import com.galnezo.reminderlist.features.note.NoteStatus
import com.galnezo.reminderlist.features.note.Note2
import com.galnezo.reminderlist.features.note.toBoardListNote
import com.galnezo.reminderlist.features.note.toEntityForUpdate
import com.galnezo.reminderlist.features.note.toModel
import com.galnezo.reminderlist.features.note.toModels
import com.galnezo.reminderlist.features.note.toNoteBoardList
import com.galnezo.reminderlist.features.reminders.Reminder2
import com.galnezo.reminderlist.features.reminders.updateTime
import com.galnezo.reminderlist.features.timeline.TimelineCardCounts
import com.galnezo.reminderlist.features.timeline.startOfDayEpoch
import com.galnezo.reminderlist.util.IdGenerator
import com.galnezo.reminderlist.util.localDateFromInstant
import com.galnezo.reminderlist.util.logDebug
import com.galnezo.reminderlist.util.orNullIfEmpty
import com.galnezo.reminderlist.util.runIo
import com.galnezo.reminderlist.util.zonedDateTimeFromInstant
import org.threeten.bp.LocalDate
import org.threeten.bp.ZonedDateTime

class DbNoteRepository(
    private val noteDao: NoteDao,
    private val tagRepository: TagRepository,
    private val reminderRepository: ReminderRepository,
    private val checklistRepository: ChecklistRepository
) : NoteRepository {

    companion object FACTORY {
        /**
         * The lazy holder builds one instance on first getInstance call and returns it afterwards,
         * while create() builds a new instance on every call.
         */
        private val holder: DbNoteRepository by lazy { create() }

        @JvmStatic
        fun getInstance(): DbNoteRepository = holder

        fun create(): DbNoteRepository = DbNoteRepository(
            noteDao = DatabaseProvider.getDatabase().noteDao(),
            tagRepository = DbTagRepository.getInstance(),
            reminderRepository = DbReminderRepository.getInstance(),
            checklistRepository = DbChecklistRepository.getInstance()
        )
    }

    private val boardListRepository by lazy { DbBoardRepository.getInstance() }
    /**
     * Reading boardListRepository here initializes the lazy value while this repository is still
     * being constructed. boardManager receives this object before construction finishes and is
     * used only to compute list orders in updateRepeatingTaskEntity.
     */
    private val boardManager = ChangeBoardListUsecase(this, boardListRepository)

    /**
     * Runs on the caller's thread, unlike the suspend functions that wrap their DAO work in runIo.
     */
    fun getAllNoteIds(): List<String> = noteDao.getAllIds()

    override suspend fun countAllCompletedTasks(): Int = runIo { noteDao.countAllCompleted() }

    /**
     * Today is the half-open window [todayStart, tomorrowStart). The second argument is today's
     * tasks minus today's completions. For example, 5 tasks with 2 completed gives 3.
     */
    override suspend fun getTimelineCardCounts(): TimelineCardCounts = runIo {
        val now = LocalDate.now()
        val todayStart = now.startOfDayEpoch()
        val tomorrowStart = now.plusDays(1).startOfDayEpoch()
        val overdueCount = noteDao.countOverdue(todayStart)
        val completedCount = noteDao.countInRange(todayStart, tomorrowStart)
        val allTasksCount = noteDao.countTasksInRange(todayStart, tomorrowStart)
        val mustTaskCount = noteDao.countUnplanned()
        TimelineCardCounts(
            allTasksCount,
            allTasksCount - completedCount,
            mustTaskCount,
            overdueCount
        )
    }

    fun attachChecklists(models: List<Note2>): List<Note2> {
        // A single batched metadata lookup covers every model. Models with no entry are returned
        // unchanged.
        val checklistMap = checklistRepository.getNoteMetadataMap(models.map { it.id })
        return models.map { model ->
            checklistMap[model.id]?.let { model.copy(checklist = it) } ?: model
        }
    }

    fun toNoteModels(entities: List<Note>): List<Note2> =
        attachReminders(attachChecklists(attachMiniTagSets(attachBoardLists(entities.toModels()))))

    override suspend fun loadNotes(params: NoteQueryParams): List<Note2> = runIo { loadFilteredNotes(params) }

    fun loadNoteById(id: String): Note2? {
        val entity = noteDao.findById(id) ?: return null
        // Single-note path with per-note lookups. attachTagNames always replaces tags, and
        // attachBoardListNote sets list to null when the note has no board entry.
        return attachBoardListNote(attachChecklistMetadata(attachReminderData(attachTagNames(entity.toModel()))))
    }

    override fun loadNotesByType(type: Int): List<Note2> {
        // Loads the unpushed rows of the given type, then attaches tags, checklists, reminders and
        // board lists.
        val entities = noteDao.findUnpushed(type)
        return attachBoardLists(attachReminders(attachChecklists(attachMiniTagSets(entities.toModels()))))
    }

    suspend fun loadNotesByIdList(ids: List<String>): List<Note2> = runIo {
        loadNoteModels(noteDao.findByIdList(ids))
    }

    override fun loadNotesByState(state: Int): List<Note2> {
        val entities = noteDao.findUpdatedAfterSync(state)
        return attachBoardLists(attachReminders(attachChecklists(attachMiniTagSets(entities.toModels()))))
    }

    override suspend fun updateTaskStatus(
        note: Note2,
        status: NoteStatus
    ): Note2 = runIo {
        // Only DONE stamps a completion time. Any other status clears completedAt, so reopening a
        // task drops its old completion time.
        val completedAt = when {
            status != NoteStatus.DONE -> null
            else -> ZonedDateTime.now()
        }
        val updatedNote = note.copy(
            updated = ZonedDateTime.now(),
            completedAt = completedAt,
            taskStatus = status
        )
        noteDao.update(updatedNote.toEntityForUpdate())
        updatedNote
    }

    override suspend fun countCompletedTasks(
        startDate: LocalDate,
        endDate: LocalDate
    ): Map<LocalDate, Int> {
        val start = startDate.startOfDayEpoch()
        // Taking the next day's start makes endDate inclusive. Passing the same date twice counts
        // exactly one full day.
        val end = endDate.plusDays(1).startOfDayEpoch()
        return runIo {
            val counts = HashMap<LocalDate, Int>()
            // Null completion times are dropped. Each remaining timestamp is bucketed by its local
            // date, and days with no completions are absent from the map rather than mapped to 0.
            noteDao.getCompletionTimesBetween(start, end).filterNotNull().forEach { timestamp ->
                val day = timestamp.toLong().localDateFromInstant()
                counts[day] = (counts[day] ?: 0) + 1
            }
            counts
        }
    }

    override suspend fun getRepeatedTaskInstances(
        repeatingTaskId: String,
        timestamp: Long
    ): List<Note2> = runIo {
        // Unlike the other list loaders, this one does not attach reminders to the instances.
        noteDao.findByParentAndTime(repeatingTaskId, timestamp).toModels().run(::attachMiniTagSets).run(::attachChecklists).run(::attachBoardLists)
    }

    override suspend fun createOrUpdateNote(
        note: Note2,
        newTags: Set<MiniTag>,
        removedTags: Set<MiniTag>
    ): Note2 = runIo {
        // The note is saved first so that a new note receives its generated id before any links
        // are written. Each following step takes the model returned by the previous one.
        val saved = saveNote(note)
        val tagSynced = syncTagChanges(saved, newTags, removedTags)
        val reminderSynced = attachReminderState(tagSynced)
        val checklistSynced = syncChecklistState(reminderSynced)
        saveBoardList(checklistSynced)
        // saveBoardList returns nothing, so the result is the model after checklist sync, carrying
        // the reminder as stored by the reminder repository.
        checklistSynced
    }

    override suspend fun createNote(note: Note2, tags: Set<MiniTag>): Note2 = runIo {
        // Only the note row and its tags are written here. The model's reminder, checklist and
        // list are not stored.
        val saved = saveNote(note)
        syncTagChanges(saved, tags, emptySet())
    }

    override fun deleteNotes(ids: List<Int>, permanently: Boolean): List<String> {
        // Ids are server ids. Ids with no matching row are ignored, and the returned list holds
        // the local string ids of the notes actually deleted.
        val entities = noteDao.findByServerIds(ids)
        entities.forEach { deleteNoteRecord(it.id, permanently) }
        return entities.map { it.id }
    }

    @Synchronized
    fun forceUpsertNote(
        note: Note,
        tagIds: List<String>?,
        reminder: Reminder2?,
        checklistId: String?,
        listNote: NoteBoardList?
    ): Boolean = upsertNote(note, tagIds, reminder, checklistId, listNote, forceApply = true)

    override suspend fun updateOnlyNotes(notes: List<Note2>) { runIo { noteDao.updateAll(notes.map { it.toEntityForUpdate() }) } }

    override suspend fun loadNote(id: String): Note2? = runIo { loadNoteById(id) }

    override suspend fun countNotes(params: NoteQueryParams): Int = runIo {
        // The same builder as loadFilteredNotes, in count mode. first is the SQL and second its
        // bind arguments.
        val query = NoteQueryBuilder.create(isCount = true).buildQuery(params)
        noteDao.rawCount(SimpleSQLiteQuery(query.first, query.second))
    }

    @Synchronized
    override fun upsertSyncedNote(
        note: Note,
        tagIds: List<String>?,
        reminder: Reminder2?,
        checklistId: String?,
        listNote: NoteBoardList?
    ): Boolean = upsertNote(note, tagIds, reminder, checklistId, listNote, forceApply = false)

    override suspend fun deleteNote(note: Note2): Int = runIo { deleteNoteRecord(note.id, false) }

    override suspend fun updateRepeatingTaskEntity(note: Note2, previousChecklistId: String?, previousListId: String?) {
        runIo {
            // The row is rewritten and its tags are replaced by note.tags. Reminders are cleared
            // with doneNow = false and then re-saved from note.reminder.
            noteDao.update(note.toEntityForUpdate())
            tagRepository.removeNoteTags(note.id)
            if (note.tags.isNotEmpty()) {
                val tagLinks = note.tags.map { NoteTag(tagId = it.id, noteId = note.id) }
                tagRepository.linkNoteTags(tagLinks)
            }
            reminderRepository.deleteNoteReminders(note.id, doneNow = false)
            note.reminder?.let { reminderRepository.saveNoteReminder(it, note.id) }
            // When a previous checklist exists, the note is detached from it and linked to a fresh
            // copy made without item state. The link is made only if the copy has a non-empty id
            // and at least one item.
            previousChecklistId?.let {
                checklistRepository.removeNote(note.id)
                val newChecklist = checklistRepository.duplicate(it, copyState = false, skipIfEmpty = true)
                if (newChecklist != null && newChecklist.id.isNotEmpty() && newChecklist.items.isNotEmpty()) {
                    checklistRepository.setNoteChecklist(note.id, newChecklist.id)
                }
            }
            val listId = note.list?.listId
            // When the list id changed, the note's list link is removed and, if it had a previous
            // list, recreated on that previous list at an order from boardManager. note.list
            // itself is not stored here.
            if (previousListId != listId) {
                // note come off the list
                boardListRepository.deleteListNote(note.id)
                previousListId?.also {
                    val order = boardManager.newOrderForList(it).toFloat()
                    val combo = BoardListNote(note.id, it, order)
                    boardListRepository.saveListNote(combo)
                }
            }
        }
    }

    override suspend fun loadUnfinishedTasksBefore(timestamp: Long): List<Note2> = runIo { loadNoteModels(noteDao.findUnfinishedTasksBefore(timestamp)) }

    override fun recordPushedNotes(notes: List<PushedNote>) {
        noteDao.markPushed(notes)
    }

    override fun loadFilteredNotes(params: NoteQueryParams): List<Note2> {
        val query = NoteQueryBuilder.create(isCount = false).buildQuery(params)
        val supportQuery = SimpleSQLiteQuery(query.first, query.second)
        val entities = mutableListOf<Note>()
        // Rows from the built query come first. For a non-blank Search, notes whose checklists or
        // tags match the text are appended.
        entities += noteDao.findByQuery(supportQuery)
        if (params is NoteQueryParams.Search && params.query.isNotBlank()) {
            entities += fetchNotesByIds(checklistRepository.searchChecklists(params.query)) // nested checklist
            entities += fetchNotesByTagIds(tagRepository.searchMiniTags(params.query).map { it.id })
        }
        val unique = HashSet<String>()
        // HashSet.add returns false for ids already seen, so each note is kept once at its first
        // position. A note matched by both the query and a tag stays where the query placed it.
        val unduplicated = entities.filter { unique.add(it.id) }
        return attachReminders(attachBoardLists(attachChecklists(attachMiniTagSets(unduplicated.toModels()))))
    }

    override suspend fun updateNoteOnly(note: Note2) { runIo { noteDao.update(note.toEntityForUpdate()) } }

    override suspend fun triggerNotesUpdate(ids: List<String>, deleted: Boolean) {
        runIo {
            // Both branches stamp the current time in epoch seconds. The deleted branch also sets
            // the deleted flag to 1.
            val now = ZonedDateTime.now().toEpochSecond()
            when {
                deleted -> noteDao.updateDeletedByIds(ids, now, 1)
                else -> noteDao.updateModifiedAt(ids, now)
            }
        }
    }

    override suspend fun countCompletedTasksForTags(
        startDate: LocalDate,
        endDate: LocalDate
    ): Map<MiniTag, Int> {
        val start = startDate.startOfDayEpoch()
        val end = endDate.plusDays(1).startOfDayEpoch()
        return runIo {
            // Uses the same inclusive endDate window as countCompletedTasks. A tag is counted once
            // for each note in range that carries it.
            val ids = noteDao.getIdsInRange(start, end)
            val tagsByNote = tagRepository.loadTagEntries(ids)
            val counts = HashMap<String, Int>()
            val tags = HashMap<String, MiniTag>()
            tagsByNote.values.forEach { tagList ->
                tagList.forEach { tag ->
                    counts[tag.id] = (counts[tag.id] ?: 0) + 1
                    // Counting and storing by tag id means the first MiniTag seen for an id
                    // becomes the map key. For example, a tag on 3 notes in range maps to 3.
                    tags.putIfAbsent(tag.id, tag)
                }
            }
            HashMap<MiniTag, Int>().apply {
                counts.forEach { (tagId, count) ->
                    tags[tagId]?.let { put(it, count) }
                }
            }
        }
    }

    override suspend fun deleteNotePermanently(note: Note2): Int = runIo { deleteNoteRecord(note.id, true) }

    override suspend fun triggerNoteUpdate(id: String) { runIo { noteDao.updateModifiedAt(listOf(id), ZonedDateTime.now().toEpochSecond()) } }

    override suspend fun getTaskRemindersCount(): Int = runIo { reminderRepository.countTaskReminders() }

    override suspend fun deleteNotesWithServerId(ids: List<Int>, permanently: Boolean): List<String> = runIo { deleteNotes(ids, permanently) }

    private fun saveNote(note: Note2): Note2 = when {
        // An empty id marks a new note. It gets a generated id and is inserted, and any other id
        // updates the existing row.
        note.id == "" -> {
            val newId = IdGenerator.generate()
            val entity = note.toEntityForUpdate().copy(id = newId)
            noteDao.insert(entity)
            note.copy(id = newId)
        }

        else -> {
            noteDao.update(note.toEntityForUpdate())
            note
        }
    }

    private fun removeNoteReferences(noteId: String) {
        tagRepository.removeNoteTags(noteId)
        // doneNow = true here, while edits that replace reminders pass false.
        reminderRepository.deleteNoteReminders(noteId, doneNow = true)
        checklistRepository.removeNote(noteId)
        boardListRepository.deleteListNote(noteId)
    }

    private fun deleteNoteRecord(noteId: String, permanently: Boolean): Int {
        // Links are removed in both modes. Soft delete keeps the row and records the deletion time
        // in epoch seconds.
        removeNoteReferences(noteId)
        return when {
            permanently -> noteDao.deleteById(noteId)
            else -> noteDao.markDeleted(noteId, ZonedDateTime.now().toEpochSecond())
        }
    }

    private fun attachBoardListNote(model: Note2): Note2 {
        val boardListNote = boardListRepository.getListNotesByNoteIds(listOf(model.id))[model.id]
        return model.copy(list = boardListNote?.toNoteBoardList())
    }

    private fun attachBoardLists(models: List<Note2>): List<Note2> {
        val boardListMap = boardListRepository.getListNotesByNoteIds(models.map { it.id })
        return models.map { model ->
            boardListMap[model.id]?.let { note ->
                model.copy(list = note.toNoteBoardList())
            } ?: model
        }
    }

    private fun attachChecklistMetadata(model: Note2): Note2 =
        checklistRepository.getNoteMetadata(model.id)?.let { model.copy(checklist = it) } ?: model

    private fun fetchNotesByIds(ids: List<String>): List<Note> = when {
        // Takes checklist ids. An empty list returns early without a DAO call, and the same holds
        // for fetchNotesByTagIds.
        ids.isEmpty() -> emptyList()
        else -> noteDao.findByChecklistIds(ids)
    }

    private fun fetchNotesByTagIds(ids: List<String>): List<Note> = when {
        ids.isEmpty() -> emptyList()
        else -> noteDao.findByTagIds(ids)
    }

    private fun attachReminderData(model: Note2): Note2 {
        val reminder = reminderRepository.getNoteReminder(model.id)
        return when {
            reminder != null -> model.copy(reminder = reminder)
            else -> model
        }
    }

    private fun attachReminders(models: List<Note2>): List<Note2> {
        val reminderMap = reminderRepository.getNoteReminderMap(models.map { it.id })
        return models.map { model ->
            reminderMap[model.id]?.let { model.copy(reminder = it) } ?: model
        }
    }

    private fun attachTagNames(model: Note2): Note2 = model.copy(tags = tagRepository.loadMiniTagsForNote(model.id).toHashSet())

    private fun attachMiniTagSets(models: List<Note2>): List<Note2> {
        val tagMap = tagRepository.loadTagEntries(models.map { it.id })
        return models.map { model ->
            tagMap[model.id]?.let { model.copy(tags = it) } ?: model
        }
    }

    private fun upsertNote(
        note: Note,
        tagIds: List<String>?,
        reminder: Reminder2?,
        checklistId: String?,
        listNote: NoteBoardList?,
        forceApply: Boolean
    ): Boolean {
        // Rows whose id emptyAsNull maps to null are rejected before anything is read or written.
        if (note.id.emptyAsNull() == null) {
            return false
        }

        val existingNote = noteDao.findById(note.id)
        // Equal timestamps count as stale. For example, an existing updatedAt of 100 and an
        // incoming 100 skips the sync and returns false.
        if (!forceApply && existingNote != null && existingNote.updatedAt >= note.updatedAt) {
            logDebug { "Current note updated is greater (eq) than updated of sync. Skip this sync." }
            return false
        }

        val isCompletedTask = note.type == 1 && note.taskStatus == 1
        // Completed tasks (type 1 with taskStatus 1) and syncs without a reminder pass doneNow =
        // true. Otherwise doneNow = false is used before the incoming reminder is saved.
        val deleteAllReminders = isCompletedTask || reminder == null

        // clear all conflict data.
        tagRepository.removeNoteTags(note.id)
        reminderRepository.deleteNoteReminders(note.id, deleteAllReminders)
        boardListRepository.deleteListNote(note.id)

        val entity = when {
            // A completed task that arrives without completedAt gets its updatedAt as the
            // completion time.
            isCompletedTask && note.completedAt == null -> note.copy(completedAt = note.updatedAt)
            else -> note
        }
        when {
            existingNote == null -> noteDao.insert(entity)
            else -> noteDao.update(entity)
        }

        if (tagIds != null && tagIds.orNullIfEmpty() != null) {
            // Only ids that loadTagsByIds resolves to tags get linked.
            val tags = tagRepository.loadTagsByIds(tagIds)
            val tagLinks = tags.map { NoteTag(tagId = it.id, noteId = entity.id) }
            tagRepository.linkNoteTags(tagLinks)
        }

        if (reminder != null) {
            // When the note has a timestamp, the reminder time is adjusted to it. If that yields
            // null, the incoming reminder is stored unchanged.
            val timeZone = entity.timestamp?.let { it.toLong().zonedDateTimeFromInstant() }
            val adjustedReminder = when {
                timeZone != null -> reminder.updateTime(timeZone)
                else -> null
            }
            reminderRepository.saveNoteReminder(adjustedReminder ?: reminder, entity.id)
        }

        // A non-forced sync changes the checklist link only when an id is given. A forced one
        // always sets it, possibly to null.
        if (forceApply || checklistId != null) {
            checklistRepository.setNoteChecklist(entity.id, checklistId)
        }

        if (listNote != null) {
            val boardTask = listNote.toBoardListNote(entity.id)
            boardListRepository.saveListNote(boardTask)
        }
        return true
    }

    private fun loadNoteModels(entities: List<Note>): List<Note2> =
        attachBoardLists(attachReminders(attachChecklists(attachMiniTagSets(entities.toModels()))))

    private fun syncChecklistState(model: Note2): Note2 {
        // The checklist is only linked, never unlinked. A model without a checklist leaves any
        // existing link as it is.
        if (model.id.isNotEmpty() && model.checklist?.id?.emptyAsNull() != null) {
            checklistRepository.setNoteChecklist(model.id, model.checklist?.id)
        }
        return model
    }

    private fun saveBoardList(model: Note2) {
        // A model without an id is skipped. Otherwise the old list link is always removed, and a
        // null list leaves the note on no list.
        if (model.id.isEmpty()) {
            return
        }
        boardListRepository.deleteListNote(model.id)
        val list = model.list ?: return
        val boardTask = BoardListNote(
            noteId = model.id,
            boardListId = list.listId,
            order = list.order
        )
        boardListRepository.saveListNote(boardTask)
    }

    private fun attachReminderState(model: Note2): Note2 {
        if (model.id.isEmpty()) {
            return model
        }
        // The model's reminder is replaced by the stored one, or null when the model had none.
        val synced = updateReminderForNote(model.id, model.reminder)
        return model.copy(reminder = synced)
    }

    /**
     * A null reminder removes the note's reminders with doneNow = false. Otherwise, the
     * repository's saved reminder is returned so the model reflects what was stored.
     */
    private fun updateReminderForNote(noteId: String, reminder: Reminder2?): Reminder2? {
        if (reminder == null) {
            reminderRepository.deleteNoteReminders(noteId, doneNow = false)
            return null
        }
        return reminderRepository.saveNoteReminder(reminder, noteId)
    }

    private fun syncTagChanges(
        model: Note2,
        newTags: Set<MiniTag>,
        removedTags: Set<MiniTag>
    ): Note2 {
        // && binds tighter than ||, so the early return covers a model without an id or a call
        // with no tag changes.
        if (model.id == "" || newTags.isEmpty() && removedTags.isEmpty()) {
            return model
        }
        val newTagLinks = newTags.map { NoteTag(tagId = it.id, noteId = model.id) }
        if (newTagLinks.isNotEmpty()) {
            // Adding tags marks them as just used.
            tagRepository.linkNoteTags(newTagLinks, mark = true)
        }
        val removedLinks = removedTags.map { NoteTag(tagId = it.id, noteId = model.id) }
        if (removedLinks.isNotEmpty()) {
            tagRepository.unlinkNoteTags(removedLinks)
        }
        // Tags are reloaded from storage, so the returned model reflects the stored links rather
        // than model.tags.
        return attachTagNames(model)
    }
}
