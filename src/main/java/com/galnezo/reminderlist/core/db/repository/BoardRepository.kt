/*
 * Declares board-list storage in two id spaces: String ids for lists, notes and tasks, and Int
 * server ids for the sync deletes. Reads and edits go through the BoardList2 model, while the sync
 * paths take the BoardList entity and PushedBoardList rows. Suspend members must be called from a
 * coroutine; the others return their result synchronously.
 */
package com.galnezo.reminderlist.core.db.repository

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
import com.galnezo.reminderlist.features.note.Note2

/**
 * Board lists, the notes on them and the repeating tasks put on them.
 */
interface BoardRepository {
    suspend fun loadAllLists(): List<BoardList2>

    suspend fun loadList(listId: String): BoardList2?

    suspend fun loadListsForBoard(boardId: String): List<BoardList2>

    fun loadAllItemList(): List<BoardList2>

    fun loadAllActiveItemList(): List<BoardList2>

    fun loadAllItemListIds(): List<BoardListId>

    suspend fun loadListNames(): Map<String, BoardListName>

    suspend fun loadListProgress(listIds: List<String>): Map<String, ListProgress>

    suspend fun loadDrafts(listId: String): List<Note2>

    suspend fun createOrUpdateList(list: BoardList2): BoardList2

    fun upsertList(entity: BoardList): Boolean

    fun upsertLists(lists: List<BoardList>)

    /**
     * Takes the server id, updated_at and synced_at that the server sent back for each pushed
     * list.
     */
    fun markList(lists: List<PushedBoardList>)

    suspend fun deleteList(list: BoardList2, drafts: Boolean): Int

    suspend fun deleteListWithServerId(serverId: Int)

    /**
     * Takes Int server ids and returns String ids, the type that deleteListRecords accepts.
     */
    fun deleteLists(serverIds: List<Int>): List<String>

    fun deleteListRecords(ids: List<String>)

    /**
     * Callers must handle a null first and last.
     */
    suspend fun getBoardOrder(): BoardOrder

    suspend fun getBoardListOrder(listId: String): BoardListOrder

    suspend fun updateListOrders(list: List<ItemOrderer.Order>)

    /**
     * orders maps String ids to Float order values.
     */
    suspend fun updateDraftOrders(listId: String, orders: Map<String, Float>)

    fun saveListNote(list: BoardListNote)

    fun deleteListNote(id: String)

    fun deleteListNotes(noteIds: List<String>)

    /**
     * A task may sit on several lists but only once per list, since board_list_rtask keys on both
     * ids.
     */
    fun saveRepeatingTask(list: BoardListRepeatingTask)

    fun saveRepeatingTasks(items: List<BoardListRepeatingTask>)

    fun updateRepeatingTasks(items: List<BoardListRepeatingTask>)

    fun getRepeatingTask(id: String): BoardListRepeatingTask?

    fun getRepeatingTasks(listId: String): List<BoardListRepeatingTask>

    fun getRepeatingTasksByIds(ids: List<String>): Map<String, BoardListRepeatingTask>

    fun deleteRepeatingTask(id: String)

    suspend fun countRepeatingTasksForList(listId: String): Int
}
