/*
 * Room access to board lists and to their link rows for notes (board_list_note) and repeating
 * tasks (board_list_rtask). A list is soft-deleted by setting is_deleted, or hard-deleted by id.
 * Most list reads filter is_deleted = 0, but lookups by id, by server id and getAllListIds do not.
 * Sync state is server_id, which is null until pushed, plus the updated_at and synced_at pair.
 * updateListsSynced records a push. Both lists and links are ordered by a float list_order.
 */
package com.galnezo.reminderlist.core.db.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.RawQuery;
import androidx.room.Update;
import androidx.sqlite.db.SimpleSQLiteQuery;

import com.galnezo.reminderlist.core.db.entity.BoardDraftStatus;
import com.galnezo.reminderlist.core.db.entity.BoardList;
import com.galnezo.reminderlist.core.db.entity.BoardListCount;
import com.galnezo.reminderlist.core.db.entity.BoardListId;
import com.galnezo.reminderlist.core.db.entity.BoardListNote;
import com.galnezo.reminderlist.core.db.entity.BoardListOrder;
import com.galnezo.reminderlist.core.db.entity.BoardListRepeatingTask;
import com.galnezo.reminderlist.core.db.entity.BoardOrder;
import com.galnezo.reminderlist.core.db.entity.Note;
import com.galnezo.reminderlist.core.db.entity.PushedBoardList;

import java.util.List;

/**
 * insertList keeps the default conflict rule, so a list that breaks a key constraint makes the
 * insert throw; it returns the new rowid. The link inserts below replace a conflicting row
 * instead.
 */
@Dao
public interface BoardListDao {
    // List operations
    @Insert
    long insertList(BoardList list);
    /**
     * Matches the row by the entity's primary key and returns the rows changed, 0 if none.
     */
    @Update
    int updateList(BoardList list);
    /**
     * Soft delete: the row stays and still appears in getListById, getListByServerId,
     * getListsByServerIds and getAllListIds. updated_at is not touched.
     */
    @Query("UPDATE board_list SET is_deleted = 1 WHERE id = :listId")
    void deleteList(String listId);
    /**
     * Hard delete of several lists at once, returning the rows removed; an empty id list matches
     * nothing.
     */
    @Query("DELETE FROM board_list WHERE id IN (:listIds)")
    int deleteLists(List<String> listIds);
    @Query("DELETE FROM board_list WHERE id = :listId")
    int deleteListById(String listId);
    /**
     * Removes every list row, soft-deleted or not.
     */
    @Query("DELETE FROM board_list")
    void deleteAll();
    /**
     * No is_deleted filter; returns null when no row has the id.
     */
    @Query("SELECT * FROM board_list WHERE id = :id LIMIT 1")
    BoardList getListById(String id);
    @Query("SELECT * FROM board_list WHERE server_id = :serverId LIMIT 1")
    BoardList getListByServerId(int serverId);
    /**
     * Live lists across all boards, archived ones included. In getAllBoardLists below, a NULL
     * synced_at makes updated_at > synced_at NULL, so a pushed list that was never synced is left
     * out. getLists, unlike it, keeps archived unpushed lists.
     */
    @Query("SELECT * FROM board_list WHERE is_deleted = 0 ORDER BY list_order")
    List<BoardList> getAllLists();
    // pushed lists changed since their last sync (PUT)
    @Query("SELECT * FROM board_list WHERE server_id IS NOT NULL AND updated_at > synced_at AND is_deleted = 0 AND archived = 0 ORDER BY list_order")
    List<BoardList> getAllBoardLists();
    // never pushed lists (POST)
    @Query("SELECT * FROM board_list WHERE server_id IS NULL AND is_deleted = 0 ORDER BY list_order")
    List<BoardList> getLists();
    /**
     * Same as getAllLists but limited to one board.
     */
    @Query("SELECT * FROM board_list WHERE board_id = :boardId AND is_deleted = 0 ORDER BY list_order")
    List<BoardList> getListsByBoard(String boardId);
    /**
     * Includes soft-deleted lists; an empty id list returns none.
     */
    @Query("SELECT * FROM board_list WHERE server_id IN (:serverIds)")
    List<BoardList> getListsByServerIds(List<Integer> serverIds);

    // List note operations
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insertListNote(BoardListNote listNote);
    /**
     * Replace on conflict, like the single insert above, so re-linking an existing pair overwrites
     * that row rather than failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    List<Long> insertListNotes(List<BoardListNote> listNotes);
    @Update
    void updateListNotes(List<BoardListNote> listNotes);
    @Query("SELECT * FROM board_list_note")
    List<BoardListNote> getAllListNotes();
    /**
     * Link rows of one list ordered by the link's own list_order, not by any order on the note.
     */
    @Query("SELECT * FROM board_list_note WHERE board_list_id = :id ORDER BY list_order")
    List<BoardListNote> getListNotesByListId(String id);
    @Query("SELECT * FROM board_list_note WHERE note_id IN (:noteIds)")
    List<BoardListNote> getListNotesByIds(List<String> noteIds);
    /**
     * Removes only links; the notes themselves are left in place.
     */
    @Query("DELETE FROM board_list_note WHERE board_list_id = :listId")
    void deleteListNotesByListId(String listId);
    @Query("DELETE FROM board_list_note WHERE note_id = :noteId")
    void deleteListNote(String noteId);
    @Query("DELETE FROM board_list_note WHERE note_id IN (:noteIds)")
    void deleteListNotesByNoteIds(List<String> noteIds);

    // Repeating task operations
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insertRepeatingTask(BoardListRepeatingTask repeatingTask);
    /**
     * Replace on conflict, like insertRepeatingTask above.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    List<Long> insertRepeatingTasks(List<BoardListRepeatingTask> repeatingTasks);
    @Update
    void updateRepeatingTasks(List<BoardListRepeatingTask> repeatingTasks);
    @Query("SELECT * FROM board_list_rtask")
    List<BoardListRepeatingTask> getAllRepeatingTasks();
    /**
     * Returns a list because one task may be linked to several lists.
     */
    @Query("SELECT * FROM board_list_rtask WHERE rtask_id = :id")
    List<BoardListRepeatingTask> getRepeatingTaskById(String id);
    @Query("SELECT * FROM board_list_rtask WHERE rtask_id IN (:ids)")
    List<BoardListRepeatingTask> getRepeatingTasksByIds(List<String> ids);
    @Query("SELECT * FROM board_list_rtask WHERE board_list_id = :id")
    List<BoardListRepeatingTask> getRepeatingTasksByListId(String id);
    /**
     * Unlinks the task from every list it is on.
     */
    @Query("DELETE FROM board_list_rtask WHERE rtask_id = :id")
    void deleteRepeatingTask(String id);

    @Query("SELECT COUNT(*) FROM board_list WHERE is_deleted = 0")
    int countAllLists();
    @Query("SELECT COUNT(*) FROM board_list WHERE board_id = :boardId AND is_deleted = 0")
    int countListsByBoardId(String boardId);
    /**
     * Counts links whether or not the linked note is deleted, unlike getListCountsSummary, which
     * joins note and skips deleted ones.
     */
    @Query("SELECT COUNT(*) FROM board_list_note WHERE board_list_id = :listId")
    int countListNotes(String listId);
    /**
     * Counts links without checking repeating_task.is_deleted, unlike getListCounts.
     */
    @Query("SELECT COUNT(*) FROM board_list_rtask WHERE board_list_id = :id")
    int countTasksByListId(String id);

    /**
     * Setting updated_at with the position makes a pushed list a PUT candidate again: synced_at
     * 500 with updatedAt 800 gives 800 > 500.
     */
    @Query("UPDATE board_list SET list_order = :position, updated_at = :updatedAt WHERE id = :listId")
    void updateListPosition(String listId, float position, long updatedAt);
    /**
     * Partial update through PushedBoardList, matched on BoardList's primary key; returns rows
     * changed.
     */
    @Update(entity = BoardList.class)
    int updateListsSynced(List<PushedBoardList> lists);
    @Query("UPDATE board_list SET updated_at = :timestamp WHERE id = :listId")
    int updateListUpdatedAt(String listId, long timestamp);

    /**
     * Skips deleted notes and orders by the link's list_order. getListCounts below returns one
     * (id, 1) row per live task, so a list with three tasks gives three rows to sum.
     * getListCountsSummary gives no row for a list with no live notes.
     */
    @Query("SELECT note.* FROM note INNER JOIN board_list_note ON board_list_note.note_id = note.id WHERE board_list_note.board_list_id = :id AND note.is_deleted = 0 ORDER BY board_list_note.list_order")
    List<Note> getNotesForList(String id);
    // one row for each repeating task on a list
    @Query("SELECT board_list_rtask.board_list_id AS id, 1 AS count FROM board_list_rtask INNER JOIN repeating_task ON repeating_task.id = board_list_rtask.rtask_id WHERE repeating_task.is_deleted = 0")
    List<BoardListCount> getListCounts();
    // the number of notes on each list
    @Query("SELECT board_list_note.board_list_id AS id, COUNT(*) AS count FROM board_list_note INNER JOIN note ON note.id = board_list_note.note_id WHERE note.is_deleted = 0 GROUP BY board_list_note.board_list_id")
    List<BoardListCount> getListCountsSummary();

    /**
     * One row per live note on the given lists; dueDate is taken from start_date.
     */
    @Query("SELECT note.id AS id, board_list_note.board_list_id AS listId, note.note_type AS type, note.task_status AS status, note.start_date AS dueDate FROM note INNER JOIN board_list_note ON board_list_note.note_id = note.id WHERE board_list_note.board_list_id IN (:listIds) AND note.is_deleted = 0")
    List<BoardDraftStatus> getDraftStatuses(List<String> listIds);
    /**
     * Covers soft-deleted rows too, with their server ids and deleted flags.
     */
    @Query("SELECT id, server_id AS serverId, is_deleted AS isDeleted FROM board_list")
    List<BoardListId> getAllListIds();

    // the lowest and highest order of the notes on a list
    @Query("SELECT :listId AS id, MIN(list_order) AS first, MAX(list_order) AS last FROM board_list_note WHERE board_list_id = :listId")
    BoardListOrder getListOrder(String listId);
    /**
     * Spans every live list on all boards. With none, MIN and MAX still return one row, with NULL
     * first and last. getListOrder above likewise returns a row for a list without notes, its id
     * echoing listId and its bounds NULL.
     */
    @Query("SELECT MIN(list_order) AS first, MAX(list_order) AS last FROM board_list WHERE is_deleted = 0")
    BoardOrder getBoardOrder();

    /**
     * Runs whatever query it is given and returns its int result.
     */
    @RawQuery
    int executeRaw(SimpleSQLiteQuery query);

    final class BoardListDaoSeeder {
        public static void seedDefaults(BoardListDao dao) {
        dao.executeRaw(new SimpleSQLiteQuery(""));

        dao.executeRaw(new SimpleSQLiteQuery(""));
    }
    }
}
