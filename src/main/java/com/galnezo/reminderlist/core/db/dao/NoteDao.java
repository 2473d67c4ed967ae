package com.galnezo.reminderlist.core.db.dao;

import com.galnezo.reminderlist.core.db.entity.Note;
import com.galnezo.reminderlist.core.db.entity.PushedNote;

import java.util.List;

public interface NoteDao {
    long insert(Note note);

    int update(Note note);

    int updateAll(List<Note> notes);

    void updateStatus(String noteId, long modifiedAt, int status);

    void deleteAll();

    int deleteById(String id);

    int deleteInRange(long ids, long start);

    Note findById(String id);

    List<Note> findByStatus(int status);

    List<Note> findByFlag(int flag);

    List<Note> findModifiedSince(long modifiedSince);

    List<String> getAllIds();

    List<Note> findByIds(List<Integer> noteIds);

    void updateStatusByIds(List<String> noteIds, long before, int currentStatus);

    void updateModifiedAt(List<String> noteIds, long modifiedAt);

    List<Note> findByIdList(List<String> ids);

    List<Note> findByServerId(List<String> ids);

    List<Note> findByServerIdList(List<String> serverIds);

    List<Long> getIdsBetween(long startTime, long endTime);

    List<String> getIdsInRange(long startTime, long endTime);

    List<Note> findByQuery(androidx.sqlite.db.SupportSQLiteQuery query);

    List<Note> findByParentAndTime(String reminderId, long timestamp);

    int countAll();

    int deleteOlderThan(long noteIds);

    int countActive();

    int countInRange(long startTime, long endTime);

    int updateTimestamp(String id, long modified);

    int rawCount(androidx.sqlite.db.SupportSQLiteQuery query);

    int countById(String id);

    int markPushed(List<PushedNote> pushedNotes);
}
