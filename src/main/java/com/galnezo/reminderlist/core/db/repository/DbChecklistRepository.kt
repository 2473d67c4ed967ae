/*
 * Stores checklists, their items and their links to notes, repeating tasks and bookmarks through
 * BaseChecklistDao, and maps the rows to and from Checklist2 and ChecklistItem2 models. Incoming
 * checklists go through saveChecklist, which compares epoch-second timestamps with the stored row
 * and then passes the items to syncItems, where each item is created, updated or deleted.
 * upsertChecklist and replaceChecklist instead overwrite the row and rebuild its whole item set.
 * Suspend methods run their DAO work through runIo, while the others run on the caller's thread.
 * Lookups by many ids pass through applyInChunks with a size of 400.
 */
package com.galnezo.reminderlist.core.db.repository

import com.galnezo.reminderlist.core.db.DatabaseProvider
import com.galnezo.reminderlist.core.db.dao.BaseChecklistDao
import com.galnezo.reminderlist.core.db.entity.BookmarkChecklist
import com.galnezo.reminderlist.core.db.entity.ChecklistMetadata
import com.galnezo.reminderlist.core.db.entity.NoteChecklist
import com.galnezo.reminderlist.core.db.entity.RepeatingTaskChecklist
import com.galnezo.reminderlist.core.db.entity.updatedAfterSync
import com.galnezo.reminderlist.core.networking.model.PushedChecklistModel
import com.galnezo.reminderlist.features.checklist.Checklist2
import com.galnezo.reminderlist.features.checklist.ChecklistItem2
import com.galnezo.reminderlist.features.checklist.duplicate
import com.galnezo.reminderlist.features.checklist.toEntity
import com.galnezo.reminderlist.features.checklist.toModel
import com.galnezo.reminderlist.features.timeline.repository.ChecklistEntry
import com.galnezo.reminderlist.features.timeline.repository.toEntryMap
import com.galnezo.reminderlist.util.IdGenerator
import com.galnezo.reminderlist.util.applyInChunks
import com.galnezo.reminderlist.util.logDebug
import com.galnezo.reminderlist.util.logInfo
import com.galnezo.reminderlist.util.orNullIfEmpty
import com.galnezo.reminderlist.util.runIo
import app.theme.emptyAsNull
import org.threeten.bp.ZonedDateTime

@Suppress("LocalVariableName")

class DbChecklistRepository(
    private val dao: BaseChecklistDao,
) : ChecklistRepository {

    companion object {
        /**
         * Built lazily on the first getInstance call and then reused, so every later call returns
         * the same object and the same DAO.
         */
        private val instanceHolder by lazy {
            DbChecklistRepository(DatabaseProvider.getDatabase().checklistDao())
        }

        @JvmStatic
        fun getInstance(): DbChecklistRepository {
            return instanceHolder
        }

        /**
         * Returns a new repository on each call, unlike getInstance.
         */
        fun createInstance(): DbChecklistRepository {
            return DbChecklistRepository(DatabaseProvider.getDatabase().checklistDao())
        }
    }

    /**
     * Returns without a write when no checklist has this id. Otherwise it passes whether the
     * checklist never got a server id, and the current time in epoch seconds, to markDeleted.
     */
    private fun markDeletedLocally(id: String) {
        val checklist = dao.getChecklistById(id) ?: return
        dao.markDeleted(id, checklist.serverId == null, ZonedDateTime.now().toEpochSecond())
    }

    /**
     * Drops items that never got a server id and are already marked deleted (deleted == 1). It
     * keeps only those for which updatedAfterSync holds, then groups the models per checklist
     * through toEntryMap.
     */
    private fun groupTimelineItems(ids: List<String>): Map<String, ChecklistEntry> {
        return dao.findItemsByChecklistIds(ids)
            .filterNot { it.serverId == null && it.deleted == 1 }
            .filter { it.updatedAfterSync() }
            .map { it.toModel() }
            .toEntryMap()
    }

    /**
     * Items come back sorted by ascending order whichever DAO query is used, so callers can rely
     * on display order.
     */
    private fun loadItems(checklistId: String, includeDeleted: Boolean): List<ChecklistItem2> {
        val entities = if (includeDeleted) {
            dao.getItemsIncludingDeleted(checklistId)
        } else {
            dao.getItemsByChecklist(checklistId)
        }
        return entities.map { item -> item.toModel() }.sortedBy { item -> item.order }
    }

    private fun loadMetadataBatched(ids: List<String>): List<ChecklistMetadata> {
        // applyInChunks runs findMetadataByIds with a chunk size of 400 rather than on the whole
        // id list at once.
        return applyInChunks(ids, 400) { chunk -> dao.findMetadataByIds(chunk) }
    }

    private fun metadataOrDefault(id: String): ChecklistMetadata {
        // A checklist with no metadata row still yields a value, built from its id and zeros, so
        // callers never get null once a link exists.
        return dao.findMetadata(id) ?: ChecklistMetadata(id, 0, 0)
    }

    private fun toMetadataMap(map: Map<String, String>): Map<String, ChecklistMetadata> {
        return metadataByKeys(bookmarkId2checklistId = map)
    }

    /**
     * Keys are the ids of the linked notes, tasks or bookmarks, and values are checklist ids. An
     * empty input or no metadata found gives an empty map. Keys whose checklist has no metadata
     * are dropped. Example: {b1→c1, b2→c2} with metadata only for c1 gives {b1→meta(c1)}. Two keys
     * pointing at the same checklist both get its metadata.
     */
    private fun metadataByKeys(bookmarkId2checklistId: Map<String, String>): Map<String, ChecklistMetadata> {
        if (bookmarkId2checklistId.isEmpty()) {
            return emptyMap()
        }
        val metadata = loadMetadataBatched(bookmarkId2checklistId.values.toList())
            .orNullIfEmpty()
            ?.associateBy { meta -> meta.id } ?: return emptyMap()
        return bookmarkId2checklistId.mapNotNull { (bookmarkId, checklistId) ->
            val meta = metadata[checklistId] ?: return@mapNotNull null
            bookmarkId to meta
        }.toMap()
    }

    /**
     * Reconciles incoming items one by one against rows with the same ids. Items flagged deleted
     * are removed whatever their timestamps. Unknown ids are inserted. Known ids are updated only
     * when the stored updatedAt is strictly older than the incoming updated time in epoch seconds.
     * Example: stored 100 and incoming 100 is skipped, while incoming 101 is updated. Writes
     * happen in the order delete, insert, update.
     */
    @Synchronized
    private fun syncItems(checklistId: String, items: List<ChecklistItem2>) {
        val existingItems = dao.getItemsByIds(items.map { item -> item.id }).associateBy {
            it.id
        }

        val toCreate: MutableList<ChecklistItem2> = mutableListOf()
        val toUpdate: MutableList<ChecklistItem2> = mutableListOf()

        val toDelete = items.mapNotNull { item ->
            if (item.deleted) {
                return@mapNotNull item.id
            }

            logDebug { "item to sync - ${item.title}" }

            val existingItem = existingItems[item.id]
            logDebug { "item updated at: ${item.updated.toEpochSecond()}" }
            logDebug {
                "found existing item: ${existingItem?.title} , ${existingItem?.updatedAt}"
            }

            if (existingItem == null) {
                toCreate.add(item)
                return@mapNotNull null
            }

            // Equal timestamps count as already current, so resending the same item causes no
            // write.
            if (existingItem.updatedAt < item.updated.toEpochSecond()) {
                toUpdate.add(item)
                return@mapNotNull null
            }

            logDebug { "checklist item is already updated. skip sync" }
            return@mapNotNull null
        }

        if (toDelete.isNotEmpty()) {
            logDebug { "checklist items to be deleted: ${toDelete.size}" }
            dao.deleteItemsByIds(toDelete)
        }

        if (toCreate.isNotEmpty()) {
            logDebug {
                "checklist item sync: create new items: ${toCreate.size} - ${toCreate.map { item -> item.id }}"
            }
            dao.insertItems(toCreate.map { checklistItem -> checklistItem.toEntity() })
        }

        if (toUpdate.isNotEmpty()) {
            logDebug { "checklist item sync: update items: ${toUpdate.size}" }
            dao.updateItems(toUpdate.map { checklistItem -> checklistItem.toEntity() })
        }
    }

    /**
     * Returns the id of the stored checklist, or null when the id is empty or the checklist
     * arrived deleted.
     */
    @Synchronized
    override fun saveChecklist(checklist: Checklist2, skipServerSynced: Boolean): String? {

        // Cancel if no checklist id at all
        if (checklist.id.emptyAsNull() != null) {
            val existingChecklist = dao.getChecklistById(checklist.id)
            // With skipServerSynced set, a checklist that already has a server id is left as it
            // is, even if the incoming copy is newer or deleted. This check runs before the
            // deleted check.
            if (skipServerSynced && existingChecklist != null && existingChecklist.serverId != null) {
                logInfo { "GDriveSync but checklist has server id. Don't sync" }
                return existingChecklist.id
            }

            // A deleted incoming checklist is only marked locally, through markDeletedLocally. Its
            // items are not synced.
            if (checklist.deleted) {
                markDeletedLocally(checklist.id)
                return null
            }

            // Apply the incoming checklist only if it is newer than the local one
            if (existingChecklist == null || existingChecklist.updatedAt < checklist.updated.toEpochSecond()) {

                if (existingChecklist != null) {
                    logDebug {
                        "Updating checklist - ${checklist.id} - ${
                        checklist.items.map {
                                item ->
                            item.id + " " + item.title + " " + item.deleted + " "
                        }
                    }}"
                    }
                }

                if (existingChecklist == null) {
                    dao.insertChecklist(checklist.toEntity())
                } else {
                    dao.updateChecklist(checklist.toEntity())
                }

                // Items are reconciled only after the checklist row exists, whether it was just
                // inserted or updated.
                syncItems(checklist.id, checklist.items)
            } else {
                logDebug {
                    "Current checklist updated - ${existingChecklist.updatedAt} is greater (eq) than updated of sync - ${checklist.updated.toEpochSecond()}. Skip this sync. - ${checklist.id}"
                }
                // Even when the checklist row is kept, each incoming item is still compared on its
                // own timestamp, so newer items are applied under an older checklist header.
                syncItems(existingChecklist.id, checklist.items)
                return existingChecklist.id
            }
            return checklist.id
        }
        return null
    }

    /**
     * Despite the name, whole item entities are written, so every field of each passed item
     * replaces the stored one, not just its order.
     */
    override suspend fun updateItemOrders(items: List<ChecklistItem2>) {
        runIo {
            dao.updateItems(items.map { checklistItem -> checklistItem.toEntity() })
        }
    }

    override fun searchChecklists(query: String): List<String> {
        return dao.searchChecklistIds(query)
    }

    /**
     * Loads checklists of the given type together with their items
     */
    override fun listChecklistsByType(type: Int): List<Checklist2> {
        // Group them to their own lists and fill in with items
        val models = dao.getChecklistsByType(type).map { entity -> entity.toModel() }
        // Returning early avoids an item query for an empty id list.
        if (models.isEmpty()) {
            return emptyList()
        }

        val checklistItem = models.map { checklist ->
            checklist.id
        }.let { checklistIds ->
            groupTimelineItems(checklistIds)
        }

        return models.map { checklist ->
            val entry = checklistItem[checklist.id]
            // Checklists with no surviving items after the groupTimelineItems filters get an empty
            // item list rather than being dropped.
            checklist.copy(items = entry?.items ?: emptyList())
        }
    }

    /**
     * Same flow as listChecklistsByType, but selecting the checklist rows by flag.
     */
    override fun listChecklistsByFlag(flag: Int): List<Checklist2> {
        // Group them to their own lists and fill in with items
        val models = dao.getChecklistsByFlag(flag).map { entity -> entity.toModel() }
        if (models.isEmpty()) {
            return emptyList()
        }

        val checklistItem = models.map { checklist ->
            checklist.id
        }.let { checklistIds ->
            groupTimelineItems(checklistIds)
        }

        return models.map { checklist ->
            val entry = checklistItem[checklist.id]
            checklist.copy(items = entry?.items ?: emptyList())
        }
    }

    override suspend fun loadCheckList(id: String, includeDeleted: Boolean): Checklist2? {
        return runIo { getChecklist(id, includeDeleted) }
    }

    /**
     * An item without a list id is refused with null and nothing is written. An empty item id
     * means a new item: an id is generated and the returned copy carries it, so callers must use
     * the returned value.
     */
    override suspend fun createOrUpdate(item: ChecklistItem2): ChecklistItem2? {
        if (item.listId.isEmpty()) {
            return null
        }
        return runIo {
            if (item.id.isEmpty()) {
                val newItem = item.copy(id = IdGenerator.generate())
                dao.insertItem(newItem.toEntity())
                newItem
            } else {
                dao.updateItem(item.toEntity())
                item
            }
        }
    }

    /**
     * Only the checklist row is written here, never its items. An empty id gets a generated one,
     * and the returned copy carries it.
     */
    override suspend fun createOrUpdateEntity(checklist: Checklist2): Checklist2 {
        return runIo {
            if (checklist.id.isEmpty()) {
                val newItem = checklist.copy(id = IdGenerator.generate())
                dao.insertChecklist(newItem.toEntity())
                newItem
            } else {
                dao.updateChecklist(checklist.toEntity())
                checklist
            }
        }
    }

    /**
     * Stores the checklist and replaces all of its items.
     */
    @Synchronized
    fun upsertChecklist(checklist: Checklist2): String? {
        // Unlike saveChecklist, no timestamps are compared: a non-deleted checklist always
        // overwrites the stored row.
        if (checklist.id.emptyAsNull() != null) {
            if (checklist.deleted) {
                markDeletedLocally(checklist.id)
                return null
            }

            val existingChecklist = dao.getChecklistById(checklist.id)
            if (existingChecklist == null) {
                dao.insertChecklist(checklist.toEntity())
            } else {
                dao.updateChecklist(checklist.toEntity())
            }

            // The delete must come before the insert so that items missing from the incoming list
            // do not survive alongside the new ones.
            dao.deleteItemsByChecklist(checklist.id)
            dao.insertItems(checklist.items.map { item -> item.toEntity() })

            return checklist.id
        }
        return null
    }

    /**
     * Same overwrite-and-rebuild as upsertChecklist, but a deleted flag is written as part of the
     * row instead of going through markDeletedLocally, and the checklist itself is returned.
     */
    override fun replaceChecklist(checklist: Checklist2): Checklist2? {
        if (checklist.id.emptyAsNull() != null) {
            val existingChecklist = dao.getChecklistById(checklist.id)
            if (existingChecklist == null) {
                dao.insertChecklist(checklist.toEntity())
            } else {
                dao.updateChecklist(checklist.toEntity())
            }

            dao.deleteItemsByChecklist(checklist.id)
            dao.insertItems(checklist.items.map { item -> item.toEntity() })

            return checklist
        }
        return null
    }

    /**
     * Checklists and all their lines are inserted before any deletion. The ids from every
     * checklist's getIdsToDelete are then removed in a single call, which is skipped when there
     * are none.
     */
    override fun savePushedChecklists(checklists: List<PushedChecklistModel>) {
        dao.insertPushedChecklists(checklists.map { checklist ->
            checklist.toPushedChecklist()
        })
        dao.insertPushedChecklistItems(checklists.flatMap { it.lines })

        val checklistIdsToDelete = checklists.fold(emptyList<String>()) { previousList, checklist ->
            previousList + checklist.getIdsToDelete()
        }

        if (checklistIdsToDelete.isNotEmpty()) {
            dao.deleteChecklistsByIds(checklistIdsToDelete)
        }
    }

    /**
     * Records the given time as epoch seconds through markChecklistUpdated, which feeds the
     * timestamp comparisons in saveChecklist and syncItems.
     */
    override suspend fun triggerChecklistUpdate(id: String, time: ZonedDateTime) {
        runIo {
            dao.markChecklistUpdated(id, time.toEpochSecond())
        }
    }

    /**
     * The server refused an update as older than its copy: the checklist is stamped with time so
     * that the next push sends it as the newer one.
     */
    fun markStale(serverId: Int, time: Long) {
        dao.markChecklistStale(serverId, time)
    }

    /**
     * Only the first linked checklist is considered. It returns null when the note has no link or
     * the link holds no checklist id, and default zero metadata when the checklist has no metadata
     * row.
     */
    override fun getNoteMetadata(noteId: String): ChecklistMetadata? {
        val bookmark =
            dao.getNoteChecklists(noteId).firstOrNull() ?: return null
        return bookmark.checklistId?.let { metadataOrDefault(id = it) }
    }

    override fun setNoteChecklist(noteId: String, checklistId: String?) {
        // Existing links are always cleared first, so passing null or an empty id removes the
        // note's checklist, and one call leaves at most the one link it writes.
        dao.deleteNoteChecklists(noteId)
        if (checklistId == null || checklistId.emptyAsNull() == null) {
            return
        }
        dao.insertNoteChecklist(
            NoteChecklist(
                checklistId = checklistId,
                noteId = noteId
            )
        )
    }

    /**
     * Result keys are note ids. If the same note appears in several links, associate keeps the
     * last one.
     */
    override fun getNoteMetadataMap(ids: List<String>): Map<String, ChecklistMetadata> {
        val bookmarkIds = applyInChunks(ids, 400) { chunk ->
            dao.getNoteChecklistsByIds(chunk)
        }
        return metadataByKeys(
            bookmarkId2checklistId = bookmarkIds.associate {
                it.noteId to it.checklistId
            }
        )
    }

    /**
     * The note link is marked deleted with the current epoch second rather than removed.
     */
    override fun removeNote(noteId: String) {
        dao.markNoteDeleted(noteId, ZonedDateTime.now().toEpochSecond())
    }

    /**
     * Same lookup as getNoteMetadata, over repeating-task links.
     */
    override fun getRepeatingTaskMetadata(id: String): ChecklistMetadata? {
        val bookmark =
            dao.getRepeatingTaskChecklists(id).firstOrNull() ?: return null
        return bookmark.checklistId?.let { metadataOrDefault(id = it) }
    }

    /**
     * Clears the task's links before writing, so null or an empty id leaves the task with none.
     */
    override fun setRepeatingTask(id: String, checklistId: String?) {
        dao.deleteRepeatingTaskChecklists(id)
        if (checklistId == null || checklistId.emptyAsNull() == null) {
            return
        }
        dao.insertRepeatingTaskChecklist(
            RepeatingTaskChecklist(
                checklistId = checklistId,
                taskId = id
            )
        )
    }

    /**
     * Keys are task ids. A duplicate task id keeps its last link.
     */
    override fun getRepeatingTaskMetadataMap(ids: List<String>): Map<String, ChecklistMetadata> {
        val bookmarkIds = applyInChunks(ids, 400) { chunk ->
            dao.getRepeatingTaskChecklistsByIds(chunk)
        }
        return toMetadataMap(bookmarkIds.associate { it.taskId to it.checklistId })
    }

    /**
     * Returns null when no checklist row has this id. Otherwise the items are loaded separately
     * and sorted by order.
     */
    override fun getChecklist(id: String, includeDeleted: Boolean): Checklist2? {

        val checklist = dao.getChecklistById(id)?.toModel() ?: return null
        return checklist.copy(
            items = loadItems(checklistId = checklist.id, includeDeleted = includeDeleted)
        )
    }

    override fun loadItemsList(ids: List<String>): List<ChecklistItem2> {
        // Shown on the timeline and the widget: an item deleted after its sync is only marked.
        return dao.findItemsByChecklistIds(ids).filter { it.deleted == 0 }.map { item -> item.toModel() }
    }

    /**
     * When skipIfEmpty is set and the source has no items, it returns null and writes nothing.
     */
    override suspend fun duplicate(
        checklistId: String,
        copyState: Boolean,
        skipIfEmpty: Boolean
    ): Checklist2? {
        val checklist = loadCheckList(id = checklistId) ?: return null
        if (skipIfEmpty && checklist.items.isEmpty()) {
            return null
        }

        // The checklist copy is saved first, so the id returned by createOrUpdateEntity can be
        // given to each item copy.
        val duplicatedChecklist = createOrUpdateEntity(checklist.duplicate())

        val items = checklist.items.map { item ->
            item.duplicate(duplicatedChecklist.id, copyState)
        }

        runIo {
            dao.insertItems(items.map { item -> item.toEntity() })
        }

        // The returned checklist carries the item copies that were just inserted.
        return duplicatedChecklist.copy(items = items)
    }

    /**
     * Clears the bookmark's links first, so null or an empty checklist id only removes the
     * existing link.
     */
    fun setBookmark(id: String, checklistId: String?) {
        dao.deleteBookmarkChecklistsFor(id)
        if (checklistId == null || checklistId.emptyAsNull() == null) {
            return
        }
        dao.insertBookmarkChecklist(
            BookmarkChecklist(
                checklistId = checklistId,
                bookmarkId = id
            )
        )
    }

    /**
     * Only the first bookmark link is used. A link without a checklist id gives null.
     */
    fun loadBookmarkMetadata(id: String): ChecklistMetadata? {
        val bookmark =
            dao.getBookmarkChecklists(id).firstOrNull() ?: return null
        return bookmark.checklistId?.let { metadataOrDefault(id = it) }
    }

    /**
     * Marks the bookmark link deleted with the current epoch second instead of removing the row.
     */
    fun removeBookmark(bookmarkId: String) {
        dao.markBookmarkDeleted(bookmarkId, ZonedDateTime.now().toEpochSecond())
    }

    /**
     * Keys are bookmark ids. A repeated bookmark id keeps its last link.
     */
    fun loadBookmarkMetadataMap(ids: List<String>): Map<String, ChecklistMetadata> {
        val bookmarkIds = applyInChunks(ids, 400) { chunk ->
            dao.getBookmarkChecklistsByIds(chunk)
        }
        return toMetadataMap(bookmarkIds.associate { it.bookmarkId to it.checklistId })
    }

    override suspend fun deleteChecklist(id: String) {
        runIo {
            markDeletedLocally(id)
        }
    }

    /**
     * Items that never got a server id are removed outright. Items with a server id are only
     * marked deleted with the current epoch second.
     */
    override suspend fun delete(item: ChecklistItem2) {
        runIo {
            if (item.serverId == null) {
                dao.deleteItemById(item.id)
            } else {
                dao.markItemDeleted(
                    item.id, ZonedDateTime.now().toEpochSecond()
                )
            }
        }
    }

    /**
     * Runs loadItemsList on IO, so the results are filtered the same way and are not sorted by
     * order.
     */
    suspend fun loadChecklistsItems(ids: List<String>): List<ChecklistItem2> {
        return runIo {
            loadItemsList(ids)
        }
    }

    /**
     * Returns null when no item row has this id.
     */
    override suspend fun loadChecklistItem(id: String): ChecklistItem2? {
        return runIo {
            dao.getItemById(id)?.toModel()
        }
    }
}
