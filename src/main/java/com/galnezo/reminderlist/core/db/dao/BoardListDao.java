package com.galnezo.reminderlist.core.db.dao;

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

public interface BoardListDao {
    // List operations
    long insertList(BoardList list);
    int updateList(BoardList list);
    void deleteList(String listId);
    int deleteLists(List<String> listIds);
    int deleteListById(String listId);
    void deleteAll();
    BoardList getListById(String id);
    BoardList getListByIndex(int index);
    List<BoardList> getAllLists();
    List<BoardList> getAllBoardLists();
    List<BoardList> getLists();
    List<BoardList> getListsByBoard(String boardId);
    List<BoardList> getListsByIds(List<Integer> ids);

    // List note operations
    long insertListNote(BoardListNote listNote);
    List<Long> insertListNotes(List<BoardListNote> listNotes);
    void updateListNotes(List<BoardListNote> listNotes);
    List<BoardListNote> getAllListNotes();
    List<BoardListNote> getListNotesByListId(String id);
    List<BoardListNote> getListNotesByIds(List<String> ids);
    void deleteListNotesByListId(String listId);

    // Repeating task operations
    long insertRepeatingTask(BoardListRepeatingTask repeatingTask);
    List<Long> insertRepeatingTasks(List<BoardListRepeatingTask> repeatingTasks);
    void updateRepeatingTasks(List<BoardListRepeatingTask> repeatingTasks);
    List<BoardListRepeatingTask> getAllRepeatingTasks();
    List<BoardListRepeatingTask> getRepeatingTaskById(String id);
    List<BoardListRepeatingTask> getRepeatingTasksByIds(List<String> ids);
    List<BoardListRepeatingTask> getRepeatingTasksByListId(String id);

    int countAllLists();
    int countListsByBoardId(String boardId);
    int countListNotes(String listId);
    int countTasksByListId(String id);

    void updateListPosition(String listId, float position, long updatedAt);
    int updateListsSynced(List<PushedBoardList> lists);
    int updateListUpdatedAt(String listId, long timestamp);

    List<Note> getNotesForList(String id);
    List<BoardListCount> getListCounts();
    List<BoardListCount> getListCountsSummary();

    List<BoardDraftStatus> getDraftStatuses(List<String> listIds);
    List<BoardListId> getAllListIds();

    BoardListOrder getListOrder(String listId);
    BoardOrder getBoardOrder();

    int executeRaw(SimpleSQLiteQuery query);

    final class BoardListDaoSeeder {
        public static void seedDefaults(BoardListDao dao) {
        dao.executeRaw(new SimpleSQLiteQuery(""));

        dao.executeRaw(new SimpleSQLiteQuery(""));
    }
    }
}
