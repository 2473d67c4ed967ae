/*
 * Reads and writes two kinds of reminders through one DAO and keeps their tags and alarms in step.
 * Repeating reminders (ReminderModel) and single note reminders (Reminder2) live in separate DAO
 * tables, and NoteReminder rows link the single ones to note ids. Reads map entities through
 * ReminderMappers; list reads then attach tags with one batch lookup. Deletes by id cancel the
 * alarm keyed by the id's hashCode, remove tag links, then soft- or hard-delete the row. Suspend
 * methods wrap their DAO work in runIo, while the others run on the caller's thread.
 */
package com.galnezo.reminderlist.core.db.repository

import app.theme.emptyAsNull
import com.galnezo.reminderlist.ReflogApp
import com.galnezo.reminderlist.core.db.DatabaseProvider
import com.galnezo.reminderlist.core.db.dao.ReminderDao
import com.galnezo.reminderlist.core.db.entity.MiniTag
import com.galnezo.reminderlist.core.db.entity.NoteReminder
import com.galnezo.reminderlist.core.db.entity.PushedReminder
import com.galnezo.reminderlist.core.db.entity.ReminderTag
import com.galnezo.reminderlist.core.db.entity.ReminderUserAction
import com.galnezo.reminderlist.features.reminders.NotificationAction
import com.galnezo.reminderlist.features.reminders.ReminderAlarmScheduler
import com.galnezo.reminderlist.features.reminders.ReminderMappers
import com.galnezo.reminderlist.features.reminders.ReminderModel
import com.galnezo.reminderlist.features.reminders.Reminder2
import com.galnezo.reminderlist.features.reminders.dismiss.ReminderDismisser
import com.galnezo.reminderlist.features.timeline.startOfDayEpoch
import com.galnezo.reminderlist.util.IdGenerator
import com.galnezo.reminderlist.util.applyInChunks
import com.galnezo.reminderlist.util.orNullIfEmpty
import com.galnezo.reminderlist.util.runIo
import org.threeten.bp.LocalDate
import org.threeten.bp.ZonedDateTime

class DbReminderRepository(
    private val dao: ReminderDao,
    private val tagRepository: TagRepository
) : ReminderRepository {

    override suspend fun search(query: String): List<ReminderModel> = runIo {
        dao.search(query).map(ReminderMappers::toModel).attachTagsToList()
    }

    override fun getNoteReminderMap(noteIds: List<String>): Map<String, Reminder2> =
        getNoteRemindersByIds(noteIds)

    override fun getRemindersByPeriod(period: Int): List<ReminderModel> =
        dao.findUnpushed(period).map(ReminderMappers::toModel).attachTagsToList()

    override fun getRemindersByState(state: Int): List<ReminderModel> =
        dao.findUpdatedAfterSync(state).map(ReminderMappers::toModel).attachTagsToList()

    override suspend fun getRepeatingReminders(
        fromDate: ZonedDateTime,
        includeTags: Boolean
    ): List<ReminderModel> = runIo {
        val result = dao.findActiveAt(fromDate.toEpochSecond()).map(ReminderMappers::toModel)
        // Tags are attached only on request, which skips the batch tag query when callers don't
        // need them.
        if (includeTags) result.attachTagsToList() else result
    }

    override fun getReminderById(id: String): ReminderModel? = id.findReminder()

    override fun getAllReminderIds(): List<String> = dao.getAllIds()

    override fun getNoteReminder(noteId: String): Reminder2? =
        dao.findSingleByNoteId(noteId).firstOrNull()?.let(ReminderMappers::toSingleModel)

    override fun saveNoteReminder(reminder: Reminder2, noteId: String): Reminder2 {
        // After the upsert the id is filled in, since an empty id gets a generated one.
        val saved = reminder.upsertNoteReminder()
        if (saved.id.isNotEmpty()) {
            // Any alarm already set for this reminder is cleared before the current one is
            // scheduled.
            ReminderAlarmScheduler.cancelAlarm(ReflogApp.requireInstance(), saved)
            ReminderAlarmScheduler.scheduleReminder(
                ReflogApp.requireInstance(),
                ReminderMappers.toSingleRepeatingReminder(saved)
            )
            // The note link is inserted on every save, not only when the reminder is new.
            dao.insertNoteReminder(NoteReminder(saved.id, noteId))
        }
        return saved
    }

    override fun markPushed(items: List<PushedReminder>) {
        dao.markPushed(items)
    }

    override suspend fun countTaskReminders(): Int = runIo { dao.countActive() }

    override suspend fun remindersForTag(tagId: String): List<ReminderModel> = runIo {
        dao.findByTagId(tagId).map(ReminderMappers::toModel).attachTagsToList()
    }

    override suspend fun getRepeatingReminders(): List<ReminderModel> = runIo {
        dao.findAll().map(ReminderMappers::toModel).attachTagsToList()
    }

    override suspend fun loadReminder(reminderId: String): ReminderModel? = runIo {
        reminderId.findReminder()
    }

    /** 返回每条提醒今日最新一条 DONE action */
    override fun getLatestUserActions(): Map<String, ReminderUserAction?> {
        // The window runs from the start of today to the start of tomorrow, by the device's
        // current local date.
        val today = LocalDate.now()
        val tomorrow = today.plusDays(1)
        return dao.findUserActionsInRange(
            today.startOfDayEpoch(),
            tomorrow.startOfDayEpoch()
        ).filter { it.type == NotificationAction.DONE.code }
            .groupBy { it.reminderId }
            .mapValues { entry ->
                entry.value.maxByOrNull { it.createdAt }
            }
    }

    override suspend fun deleteReminder(reminder: ReminderModel): Int = runIo {
        // Soft delete: the row is marked deleted, and the affected-row count is returned.
        reminder.id.removeReminder(hard = false)
    }

    override suspend fun getNoteReminders(fromDate: ZonedDateTime): List<Reminder2> = runIo {
        dao.findSingleModifiedSince(fromDate.toEpochSecond()).map(ReminderMappers::toSingleModel)
    }

    override suspend fun createReminderAction(reminderId: String, type: NotificationAction) {
        // createdAt is taken when the method is called, before the insert runs in runIo.
        val action = ReminderUserAction(
            id = 0,
            reminderId = reminderId,
            type = type.code,
            createdAt = ZonedDateTime.now().toEpochSecond()
        )
        runIo { dao.insertUserAction(action) }
    }

    override fun replaceReminder(
        newReminder: ReminderModel,
        tagIds: List<String>?
    ): Boolean {
        // A reminder without an id is refused with false, and nothing is written.
        if (newReminder.id.emptyAsNull() == null) return false
        // The hard delete also cancels the old alarm and drops every tag link, so the insert below
        // reuses the same id and the tags given here replace the old ones.
        newReminder.id.removeReminder(hard = true)
        dao.insert(ReminderMappers.toEntity(newReminder))

        // A null or empty tagIds leaves the replaced reminder with no tags at all.
        if (tagIds != null && tagIds.orNullIfEmpty() != null) {
            val tagRelations = tagRepository.loadTagsByIds(tagIds).map { tag ->
                ReminderTag(tag.id, newReminder.id)
            }
            tagRepository.linkReminderTags(tagRelations)
        }
        ReminderAlarmScheduler.scheduleReminder(
            ReflogApp.requireInstance(),
            ReminderMappers.toRepeatingReminder(newReminder)
        )
        return true
    }

    override suspend fun createOrUpdateReminder(
        reminder: ReminderModel,
        addTags: Set<MiniTag>,
        removeTags: Set<MiniTag>
    ): ReminderModel = runIo {
        saveWithTags(reminder, addTags, removeTags)
    }

    /**
     * ids are server ids, while the returned list holds the local string ids of the rows that were
     * removed.
     */
    override fun deleteRemindersByIds(ids: List<Int>, hard: Boolean): List<String> {
        // An empty input returns at once, without a DAO query.
        if (ids.isEmpty()) return emptyList()
        val result = mutableListOf<String>()
        dao.findByServerIds(ids).forEach { entity ->
            entity.id.removeReminder(hard)
            result.add(entity.id)
        }
        return result
    }

    override fun deleteNoteReminders(noteId: String, doneNow: Boolean): Int {
        val links = dao.findNoteRemindersByNoteId(noteId)
        if (links.isEmpty()) return 0

        // The alarm is cancelled by the id's hashCode, the same key removeReminder uses. Tag links
        // are not touched on this path.
        links.forEach { link ->
            ReminderAlarmScheduler.cancelById(ReflogApp.requireInstance(), link.reminderId.hashCode(), link.reminderId)
            if (doneNow) {
                ReminderDismisser.dismissReminder(link.reminderId)
            }
        }
        val ids = links.map { it.reminderId }

        // The total adds deleted reminder rows to deleted link rows, so it can exceed the number
        // of reminders.
        return dao.deleteSingleByIds(ids) + dao.deleteNoteReminders(links)
    }

    // ══════════════════════════════════════════════════════════════════
    // private helpers
    // ══════════════════════════════════════════════════════════════════

    /**
     * 保存提醒 + 同步标签
     * @return 保存后的完整 ReminderModel
     */
    private fun saveWithTags(
        reminder: ReminderModel,
        addedTags: Set<MiniTag>,
        removedTags: Set<MiniTag>
    ): ReminderModel {
        // An empty id marks a reminder that has not been stored yet.
        val isNew = reminder.id.isEmpty()
        val saved = if (isNew) reminder.insertReminder()
        else reminder.updateReminderRecord()
        return saved.syncTags(addedTags, removedTags)
    }

    /**
     * There are three cases. An empty id gets a generated id and an insert. A non-empty id with no
     * row is inserted as given. An existing row is updated.
     */
    private fun Reminder2.upsertNoteReminder(): Reminder2 = if (id.isEmpty()) {
        val newId = IdGenerator.generate()
        copy(id = newId).also { dao.insertSingle(ReminderMappers.toSingleEntity(it)) }
    } else if (dao.findSingleById(id) == null) {
        // The insert's return value is dropped, and the receiver is returned unchanged.
        dao.insertSingle(ReminderMappers.toSingleEntity(this)).let { this }
    } else {
        dao.updateSingle(ReminderMappers.toSingleEntity(this))
        this
    }

    private fun ReminderModel.insertReminder(): ReminderModel {
        // The same newId goes into the stored entity and the returned copy, so the caller's model
        // matches the row.
        val newId = IdGenerator.generate()
        val entity = ReminderMappers.toEntity(copy(id = newId))
        dao.insert(entity)
        return copy(id = newId)
    }

    /**
     * With hard=true the row is deleted. Otherwise markDeleted is called with the current
     * time. Either way the DAO's affected-row count is returned.
     */
    private fun String.removeReminder(hard: Boolean): Int {
        // alarms
        ReminderAlarmScheduler.cancelById(ReflogApp.requireInstance(), hashCode(), this)

        // tags
        tagRepository.removeReminderTags(this)
        // reminder 本身
        return if (hard) dao.deleteById(this)
        else dao.markDeleted(this, ZonedDateTime.now().toEpochSecond())
    }

    /**
     * Tags are loaded one reminder at a time, unlike the batch path in attachTagsToList.
     */
    private fun String.findReminder(): ReminderModel? =
        dao.findById(this)
            ?.let(ReminderMappers::toModel)
            ?.attachTags()

    private fun getNoteRemindersByIds(noteIds: List<String>): Map<String, Reminder2> {
        // Ids are queried 400 at a time, so each DAO call gets a bounded list. For example, 1000
        // note ids give three queries of 400, 400 and 200.
        val noteReminders = applyInChunks(noteIds, chunkSize = 400) {
            dao.findNoteRemindersByIds(it)
        }
        // If a note has several link rows, associate keeps the last one.
        val reminderIdOf = noteReminders.associate { it.noteId to it.reminderId }
        val singleOf = applyInChunks(
            reminderIdOf.values.toList(),
            chunkSize = 400
        ) { dao.findSingleByIds(it) }.associate { it.id to it }

        // The result is keyed by note id. Notes with no link, or whose linked reminder row is
        // missing, are left out.
        return noteIds.mapNotNull { noteId ->
            reminderIdOf[noteId]?.let { singleOf[it] }
                ?.let { noteId to it.let(ReminderMappers::toSingleModel) }
        }
            .toMap()
    }

    // ══════════════════════════════════════════════════════════════════
    // 内部 helper
    // ══════════════════════════════════════════════════════════════════

    private fun ReminderModel.attachTags(): ReminderModel =
        copy(tags = tagRepository.loadMiniTagsForReminder(id).toSet())

    private fun List<ReminderModel>.attachTagsToList(): List<ReminderModel> {
        // One batch lookup serves the whole list; a reminder missing from the result gets an empty
        // tag set.
        val tagsById = tagRepository.loadReminderMiniTags(map { it.id })
        return map { it.copy(tags = tagsById[it.id] ?: emptySet()) }
    }

    /**
     * apply returns the receiver as passed; its tags are not reloaded here.
     */
    private fun ReminderModel.updateReminderRecord(): ReminderModel =
        apply { dao.update(ReminderMappers.toEntity(this)) }

    private fun ReminderModel.syncTags(
        added: Set<MiniTag>,
        removed: Set<MiniTag>
    ): ReminderModel {
        // With nothing to change, the model is returned without reloading tags, so its tags stay
        // as the caller supplied them.
        if (id == "" || (added.isEmpty() && removed.isEmpty())) return this

        // Removals run before additions, so a tag present in both sets ends up linked.
        if (removed.isNotEmpty()) {
            tagRepository.unlinkReminderTags(
                removed.map { ReminderTag(it.id, id) }
            )
        }
        if (added.isNotEmpty()) {
            tagRepository.linkReminderTags(
                added.map { ReminderTag(it.id, id) },
                mark = true
            )
        }
        // Tags are reloaded from storage so the returned model shows the links as they now stand.
        return attachTags()
    }

    /**
     * The shared instance is built on the first getInstance call and reused after that. create()
     * builds a separate instance on every call.
     */
    companion object {
        /** 工厂方法：创建默认 Repository 实例 */
        private val holder: DbReminderRepository by lazy { create() }

        @JvmStatic
        fun getInstance(): DbReminderRepository = holder

        fun create(): DbReminderRepository {
            return DbReminderRepository(DatabaseProvider.getDatabase().reminderDao(), DbTagRepository.getInstance())
        }
    }
}
