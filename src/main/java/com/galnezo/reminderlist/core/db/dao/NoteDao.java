/*
 * Room DAO for the note table and some mapping tables, with Room generating the code from the
 * annotations. It covers plain inserts and updates, soft deletion through is_deleted and
 * updated_at, sync state through server_id and synced_at, and counts and lists for task
 * statistics. Most reads skip rows with is_deleted = 1, but findUpdatedAfterSync, findByServerIds,
 * findByIdList and findById do not filter on it.
 */
package com.galnezo.reminderlist.core.db.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.RawQuery;
import androidx.room.Update;

import com.galnezo.reminderlist.core.db.entity.BookmarkChecklist;
import com.galnezo.reminderlist.core.db.entity.Note;
import com.galnezo.reminderlist.core.db.entity.NoteReminder;
import com.galnezo.reminderlist.core.db.entity.PushedNote;
import com.galnezo.reminderlist.core.db.entity.RepeatingTaskInstance;

import java.util.List;

@Dao
public interface NoteDao {
    /**
     * Returns the SQLite row id of the new row; no conflict strategy is set, so a key clash
     * throws.
     */
    @Insert
    long insert(Note note);

    /**
     * Matches the row by the entity's primary key and returns the rows changed, 0 when none match.
     */
    @Update
    int update(Note note);

    /**
     * Updates each note by its key in one call and returns the total number of rows changed.
     */
    @Update
    int updateAll(List<Note> notes);

    /**
     * Status and updated_at change together, so once updated_at passes synced_at the note shows up
     * in findUpdatedAfterSync.
     */
    @Query("UPDATE note SET task_status = :status, updated_at = :modifiedAt WHERE id = :noteId")
    void updateStatus(String noteId, long modifiedAt, int status);

    @Query("DELETE FROM note")
    void deleteAll();

    /**
     * Hard delete that removes the row itself; returns how many rows were removed.
     */
    @Query("DELETE FROM note WHERE id = :id")
    int deleteById(String id);

    // tasks planned from start (inclusive) to end (exclusive)
    @Query("SELECT COUNT(*) FROM note WHERE note_type = 1 AND is_deleted = 0 AND timestamp >= :start AND timestamp < :end")
    int countTasksInRange(long start, long end);

    @Query("SELECT * FROM note WHERE id = :id LIMIT 1")
    Note findById(String id);

    /**
     * Notes the server has never received, at most limit rows, with soft-deleted ones skipped.
     */
    @Query("SELECT * FROM note WHERE server_id IS NULL AND is_deleted = 0 LIMIT :limit")
    List<Note> findUnpushed(int limit);

    /**
     * Notes the server already knows whose local edit is newer than the last sync, e.g. updated_at
     * 200 and synced_at 150; deleted notes are not filtered out.
     */
    @Query("SELECT * FROM note WHERE server_id IS NOT NULL AND updated_at > synced_at LIMIT :limit")
    List<Note> findUpdatedAfterSync(int limit);

    /**
     * Open tasks dated before the cutoff, oldest first.
     */
    @Query("SELECT * FROM note WHERE note_type = 1 AND task_status = 0 AND is_deleted = 0 AND timestamp < :timestamp ORDER BY timestamp")
    List<Note> findUnfinishedTasksBefore(long timestamp);

    @Query("SELECT id FROM note")
    List<String> getAllIds();

    /**
     * Room expands the list into one placeholder per element; an empty list yields no rows.
     */
    @Query("SELECT * FROM note WHERE server_id IN (:serverIds)")
    List<Note> findByServerIds(List<Integer> serverIds);

    /**
     * Applies the same deleted flag and updated_at to every listed note; passing 0 brings notes
     * back into the live queries.
     */
    @Query("UPDATE note SET is_deleted = :deleted, updated_at = :updatedAt WHERE id IN (:noteIds)")
    void updateDeletedByIds(List<String> noteIds, long updatedAt, int deleted);

    @Query("UPDATE note SET updated_at = :modifiedAt WHERE id IN (:noteIds)")
    void updateModifiedAt(List<String> noteIds, long modifiedAt);

    @Query("SELECT * FROM note WHERE id IN (:ids)")
    List<Note> findByIdList(List<String> ids);

    /**
     * There is no DISTINCT, so a note linked to two of the given tags comes back twice.
     */
    @Query("SELECT note.* FROM note INNER JOIN note_tag ON note_tag.note_id = note.id WHERE note_tag.tag_id IN (:tagIds) AND note.is_deleted = 0")
    List<Note> findByTagIds(List<String> tagIds);

    /**
     * As with tags, a note on several of the given checklists comes back once per match.
     */
    @Query("SELECT note.* FROM note INNER JOIN note_checklist ON note_checklist.note_id = note.id WHERE note_checklist.checklist_id IN (:checklistIds) AND note.is_deleted = 0")
    List<Note> findByChecklistIds(List<String> checklistIds);

    /**
     * Half-open range [startTime, endTime): with 100 and 200, a completion at 100 is included and
     * one at 200 is not.
     */
    @Query("SELECT completed_at FROM note WHERE note_type = 1 AND task_status = 1 AND is_deleted = 0 AND completed_at >= :startTime AND completed_at < :endTime")
    List<Long> getCompletionTimesBetween(long startTime, long endTime);

    @Query("SELECT id FROM note WHERE note_type = 1 AND task_status = 1 AND is_deleted = 0 AND completed_at >= :startTime AND completed_at < :endTime")
    List<String> getIdsInRange(long startTime, long endTime);

    /**
     * Runs caller-built SQL whose result columns must map to Note fields; Room cannot check such a
     * query at compile time.
     */
    @RawQuery
    List<Note> findByQuery(androidx.sqlite.db.SupportSQLiteQuery query);

    /**
     * Live instances of one repeating task from the given time on, inclusive, in time order.
     */
    @Query("SELECT * FROM note WHERE rtask_id = :repeatingTaskId AND timestamp >= :timestamp AND is_deleted = 0 ORDER BY timestamp")
    List<Note> findByParentAndTime(String repeatingTaskId, long timestamp);

    @Query("SELECT COUNT(*) FROM note WHERE note_type = 1 AND task_status = 1 AND is_deleted = 0")
    int countAllCompleted();

    // open tasks planned before the given time
    @Query("SELECT COUNT(*) FROM note WHERE note_type = 1 AND task_status = 0 AND is_deleted = 0 AND timestamp < :before")
    int countOverdue(long before);

    // open tasks without a date that sit on no board list
    @Query("SELECT COUNT(*) FROM note LEFT JOIN board_list_note ON note.id = board_list_note.note_id WHERE board_list_note.note_id IS NULL AND note.timestamp IS NULL AND note.note_type = 1 AND note.task_status = 0 AND note.is_deleted = 0")
    int countUnplanned();

    // done tasks planned from startTime (inclusive) to endTime (exclusive)
    @Query("SELECT COUNT(*) FROM note WHERE note_type = 1 AND task_status = 1 AND is_deleted = 0 AND timestamp >= :startTime AND timestamp < :endTime")
    int countInRange(long startTime, long endTime);

    /**
     * Soft delete: the row stays, is_deleted becomes 1, and updated_at moves forward so the sync
     * queries pick it up.
     */
    @Query("UPDATE note SET is_deleted = 1, updated_at = :updatedAt WHERE id = :id")
    int markDeleted(String id, long updatedAt);

    @RawQuery
    int rawCount(androidx.sqlite.db.SupportSQLiteQuery query);

    @Query("SELECT COUNT(*) FROM note WHERE id = :id")
    int countById(String id);

    /**
     * Writes the columns that PushedNote declares into the note rows matched by Note's primary
     * key, and returns how many rows changed.
     */
    @Update(entity = Note.class)
    int markPushed(List<PushedNote> pushedNotes);

    @Query("SELECT * FROM bookmark_checklist")
    List<BookmarkChecklist> getBookmarkMappings();

    @Update
    void updateBookmarkMappings(List<BookmarkChecklist> mappings);

    @Query("SELECT * FROM note_reminder")
    List<NoteReminder> getReminderMappings();

    @Update
    void updateReminderMappings(List<NoteReminder> mappings);

    @Query("SELECT * FROM rtask_instance_mapping")
    List<RepeatingTaskInstance> getRepeatingTaskMappings();

    @Update
    void updateRepeatingTaskMappings(List<RepeatingTaskInstance> mappings);

    /**
     * Counts the live instances of a repeating task that have no server_id yet.
     */
    @Query("SELECT COUNT(*) FROM note WHERE rtask_id = :taskId AND server_id IS NULL AND is_deleted = 0")
    int countUnsyncedInstances(String taskId);
}
