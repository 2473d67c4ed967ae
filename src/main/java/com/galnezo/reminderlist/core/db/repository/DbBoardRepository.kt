/*
 * Reads and writes board lists, the links between lists and notes (drafts), repeating tasks and
 * orders through one BoardListDao, converting entities to models on the way out. Suspend methods
 * wrap their DAO work in runIo, while the plain methods call the DAO on the caller's thread. Note
 * deletion and note conversion go to the DbNoteRepository singleton, fetched lazily. Deleting a
 * list by id or by server id funnels into deleteListCore, and sync upserts compare updatedAt to
 * skip older incoming rows. The companion holds one lazily built instance.
 */
package com.galnezo.reminderlist.core.db.repository

import app.theme.emptyAsNull
import com.galnezo.reminderlist.core.db.DatabaseProvider
import com.galnezo.reminderlist.core.db.dao.BoardListDao
import com.galnezo.reminderlist.core.db.entity.BoardList
import com.galnezo.reminderlist.core.db.entity.BoardListId
import com.galnezo.reminderlist.core.db.entity.BoardListNote
import com.galnezo.reminderlist.core.db.entity.BoardListOrder
import com.galnezo.reminderlist.core.db.entity.BoardListRepeatingTask
import com.galnezo.reminderlist.core.db.entity.BoardOrder
import com.galnezo.reminderlist.core.db.entity.PushedBoardList
import com.galnezo.reminderlist.features.board.BoardList2
import com.galnezo.reminderlist.features.board.BoardListName
import com.galnezo.reminderlist.features.board.ItemOrderer
import com.galnezo.reminderlist.features.board.ListProgress
import com.galnezo.reminderlist.features.board.toEntity
import com.galnezo.reminderlist.features.board.toModel
import com.galnezo.reminderlist.features.note.Note2
import com.galnezo.reminderlist.util.IdGenerator
import com.galnezo.reminderlist.util.applyInChunks
import com.galnezo.reminderlist.util.logDebug
import com.galnezo.reminderlist.util.runIo
import org.threeten.bp.LocalDate
import org.threeten.bp.ZonedDateTime

class DbBoardRepository(private val boardDao: BoardListDao) : BoardRepository {
    /**
     * DbNoteRepository.getInstance() is not called at construction, only on first use of store.
     */
    private val storeLazy = lazy { DbNoteRepository.getInstance() }
    private val store get() = storeLazy.value

    override suspend fun loadAllLists(): List<BoardList2> = runIo {
        boardDao.getAllLists().map { it.toModel() }.withCounts()
    }

    override suspend fun loadList(listId: String): BoardList2? = runIo {
        getList(listId)
    }

    /**
     * Wraps the single model in a list so withCounts can be reused, which still runs the summary
     * query over every list; returns null when no row has this id.
     */
    fun getList(listId: String): BoardList2? {
        return boardDao.getListById(listId)?.toModel()?.let { list ->
            listOf(list).withCounts()[0]
        }
    }

    override suspend fun createOrUpdateList(list: BoardList2): BoardList2 = runIo {
        // An empty id marks a new list: a fresh id is generated and the returned copy carries it,
        // while the caller's object keeps the empty id.
        if (list.id.isEmpty()) {
            val newId = IdGenerator.generate()
            boardDao.insertList(list.copy(id = newId).toEntity())
            list.copy(id = newId)
        } else {
            boardDao.updateList(list.toEntity())
            list
        }
    }

    override suspend fun loadDrafts(listId: String): List<Note2> = runIo {
        val notes = boardDao.getNotesForList(listId)
        store.toNoteModels(notes)
    }

    /**
     * Drafts are deleted one by one through the note store in a separate runIo before the list
     * itself is removed; the returned Int is whatever the local branch of deleteListCore returns.
     */
    override suspend fun deleteList(list: BoardList2, drafts: Boolean): Int {
        if (drafts) {
            loadDrafts(list.id).forEach { store.deleteNote(it) }
        }
        return runIo {
            deleteListCore(list.id, fromServer = false)
        }
    }

    override suspend fun deleteListWithServerId(serverId: Int) {
        runIo {
            // An unknown server id does nothing.
            boardDao.getListByServerId(serverId)?.let { list ->
                deleteListCore(list.id, fromServer = true)
            }
        }
    }

    override fun loadAllItemListIds(): List<BoardListId> {
        return boardDao.getAllListIds()
    }

    override suspend fun getBoardOrder(): BoardOrder = runIo {
        boardDao.getBoardOrder()
    }

    override suspend fun getBoardListOrder(listId: String): BoardListOrder = runIo {
        boardDao.getListOrder(listId)
    }

    override fun loadAllItemList(): List<BoardList2> {
        return boardDao.getLists().toModel()
    }

    override fun loadAllActiveItemList(): List<BoardList2> {
        return boardDao.getAllBoardLists().toModel()
    }

    override suspend fun loadListsForBoard(boardId: String): List<BoardList2> {
        return boardDao.getListsByBoard(boardId).toModel()
    }

    override fun saveRepeatingTask(list: BoardListRepeatingTask) {
        boardDao.insertRepeatingTask(list)
    }

    override fun saveListNote(list: BoardListNote) {
        boardDao.insertListNote(list)
    }

    override fun getRepeatingTask(id: String): BoardListRepeatingTask? {
        return boardDao.getRepeatingTaskById(id).firstOrNull()
    }

    override fun saveRepeatingTasks(items: List<BoardListRepeatingTask>) {
        boardDao.insertRepeatingTasks(items)
    }

    override fun updateRepeatingTasks(items: List<BoardListRepeatingTask>) {
        boardDao.updateRepeatingTasks(items)
    }

    override fun getRepeatingTasks(listId: String): List<BoardListRepeatingTask> {
        return boardDao.getRepeatingTasksByListId(listId)
    }

    override fun markList(lists: List<PushedBoardList>) {
        boardDao.updateListsSynced(lists)
    }

    override suspend fun loadListNames(): Map<String, BoardListName> = runIo {
        boardDao.getAllLists().associate { it.id to BoardListName(it.id, it.title, it.color) }
    }

    override fun upsertList(entity: BoardList): Boolean {
        // Entities whose id is empty (per emptyAsNull) are rejected and reported as not applied.
        if (entity.id.emptyAsNull() == null) return false
        val cnlId = boardDao.getListById(entity.id)
        // Only a row that already has a serverId can win: with a stored updatedAt of 100, an
        // incoming 100 is skipped and an incoming 101 is written; rows without a serverId are
        // always overwritten.
        if (cnlId?.serverId != null && cnlId.updatedAt >= entity.updatedAt) {
            logDebug { "Current board_list updated is greater (eq) than updated of sync. " + "Skip this sync." }
            return false
        }

        if (cnlId != null) {
            boardDao.updateList(entity)
        } else {
            boardDao.insertList(entity)
        }
        return true
    }

    override fun upsertLists(lists: List<BoardList>) {
        // The per-list Boolean from upsertList is discarded, so skipped lists are not reported.
        lists.forEach { upsertList(it) }
    }

    fun getListNotesByNoteIds(ids: List<String>): Map<String, BoardListNote> {
        // Ids are queried in chunks of 400; if two rows share a noteId, associateBy keeps the last
        // one.
        return applyInChunks(ids, 400) { chunk ->
            boardDao.getListNotesByIds(chunk)
        }.associateBy { it.noteId }
    }

    override fun deleteListRecords(ids: List<String>) {
        applyInChunks(ids, 400) { chunk ->
            boardDao.deleteLists(chunk)
            ids
        }
    }

    override fun getRepeatingTasksByIds(ids: List<String>): Map<String, BoardListRepeatingTask> {
        // Same chunking as above, keyed by repeatingTaskId.
        return applyInChunks(ids, 400) { chunk ->
            boardDao.getRepeatingTasksByIds(chunk)
        }.associateBy { it.repeatingTaskId }
    }

    fun getFirstNoteByListId(id: String): BoardListNote? {
        return boardDao.getListNotesByListId(id).firstOrNull()
    }

    override fun deleteListNote(id: String) {
        boardDao.deleteListNote(id)
    }

    override fun deleteListNotes(noteIds: List<String>) {
        boardDao.deleteListNotesByNoteIds(noteIds)
    }

    override fun deleteRepeatingTask(id: String) {
        boardDao.deleteRepeatingTask(id)
    }

    override suspend fun countRepeatingTasksForList(listId: String): Int = runIo {
        boardDao.countTasksByListId(listId)
    }

    override suspend fun updateDraftOrders(listId: String, orders: Map<String, Float>) {
        runIo {
            // Deleting by note id before inserting replaces any existing link for those notes, so
            // a note ordered here moves to listId; for example {"a" to 1f} leaves exactly the row
            // (a, listId, 1f).
            boardDao.deleteListNotesByNoteIds(orders.keys.toList())
            boardDao.insertListNotes(orders.map { (noteId, order) -> BoardListNote(noteId, listId, order) })
        }
    }

    override suspend fun updateListOrders(list: List<ItemOrderer.Order>) = runIo {
        // One timestamp, in epoch seconds, is shared by every position update in this call.
        val updatedAt = ZonedDateTime.now().toEpochSecond()
        val dao = boardDao

        list.forEach { order ->
            dao.updateListPosition(order.id, order.order, updatedAt)
        }
    }

    override fun deleteLists(serverIds: List<Int>): List<String> {
        // Server ids with no matching list are ignored; the returned ids are the local ids of the
        // lists that were deleted.
        val targetLists = boardDao.getListsByServerIds(serverIds)
        targetLists.forEach { list -> deleteListCore(list.id, fromServer = true) }
        return targetLists.map(BoardList::id)
    }

    // Number of count rows per list id.
    private fun listCountByListId(): Map<String, Int> {
        val map = HashMap<String, Int>()
        // Each row counts once, so the value is the number of rows per id, not a sum of any
        // column.
        boardDao.getListCounts().forEach { item ->
            map[item.id] = (map[item.id] ?: 0) + 1
        }
        return map
    }

    override suspend fun loadListProgress(listIds: List<String>): Map<String, ListProgress> = runIo {
        // Drafts are grouped per list so the loop below reads each list's rows without further
        // queries.
        val draftStatuses = boardDao.getDraftStatuses(listIds).groupBy { it.listId }
        val totals = listCountByListId()
        val today = LocalDate.now()

        listIds.associateWith { id ->
            val drafts = draftStatuses[id].orEmpty()
            // Drafts of type 1 are tasks; every other type is counted as a plain note via
            // drafts.size minus tasks.size.
            val tasks = drafts.filter { it.type == 1 }
            val overdue = tasks.count { draft ->
                val dueDate = draft.dueDate
                // dueDate is an epoch day: a due date one day before today counts as overdue
                // unless status is 1, while a due date of today does not.
                draft.status != 1 && dueDate != null && LocalDate.ofEpochDay(dueDate.toLong()) < today
            }
            val done = tasks.count { draft -> draft.status == 1 }

            // Arguments are task count, done, overdue, non-task drafts and the row total from
            // listCountByListId, which is 0 for lists with no rows.
            ListProgress.create(
                tasks.size,
                done,
                overdue,
                drafts.size - tasks.size,
                totals[id] ?: 0
            )
        }
    }

    private fun List<BoardList2>.withCounts(): List<BoardList2> {
        // Lists absent from the summary keep the totalDrafts they already had rather than being
        // set to 0.
        val countsById = boardDao.getListCountsSummary()
            .associate { row -> row.id to row.count }
        return map { model ->
            model.copy(totalDrafts = countsById[model.id] ?: model.totalDrafts)
        }
    }

    // Removes the list's notes and the list, then finishes with a server-side or a local (timestamped) step.
    private fun deleteListCore(listId: String, fromServer: Boolean): Int {
        boardDao.deleteListNotesByListId(listId)
        boardDao.deleteList(listId)
        // A server-driven delete also calls deleteListById, while a local delete stamps updatedAt
        // with the current epoch second; either way the Int comes from that final DAO call.
        return if (fromServer) {
            boardDao.deleteListById(listId)
        } else {
            boardDao.updateListUpdatedAt(listId, ZonedDateTime.now().toEpochSecond())
        }
    }

    companion object {
        /**
         * Built on the first getInstance call and reused afterwards.
         */
        private val holder: DbBoardRepository by lazy { create() }

        @JvmStatic
        fun getInstance(): DbBoardRepository = holder

        fun create(): DbBoardRepository {
            // Each call to create builds a new repository over the DatabaseProvider database; only
            // getInstance shares one.
            return DbBoardRepository(DatabaseProvider.getDatabase().boardListDao())
        }
    }
}
