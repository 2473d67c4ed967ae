/*
 * Room DAO for reminders, single reminders, note-to-reminder links and reminder user actions. Like
 * the note DAO, it uses is_deleted for soft deletion, server_id for push state, and updated_at
 * compared with synced_at for pending edits. Both sync queries also keep only rows with skip_sync
 * = 0.
 */
package com.galnezo.reminderlist.core.db.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.RawQuery;
import androidx.room.Update;

import com.galnezo.reminderlist.core.db.entity.NoteReminder;
import com.galnezo.reminderlist.core.db.entity.PushedReminder;
import com.galnezo.reminderlist.core.db.entity.Reminder;
import com.galnezo.reminderlist.core.db.entity.ReminderUserAction;
import com.galnezo.reminderlist.core.db.entity.SingleReminder;

import java.util.List;

@Dao
public interface ReminderDao {
    @Insert
    long insert(Reminder reminder);

    @Update
    int update(Reminder reminder);

    @Insert
    long insertSingle(SingleReminder singleReminder);

    /**
     * REPLACE deletes any row that clashes on a key or unique constraint and then inserts this
     * one, so relinking overwrites the old row rather than throwing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insertNoteReminder(NoteReminder noteReminder);

    @Insert
    long insertUserAction(ReminderUserAction userAction);

    @Update
    int updateSingle(SingleReminder singleReminder);

    /**
     * Deletes each link by its primary key and returns how many rows were removed.
     */
    @Delete
    int deleteNoteReminders(List<NoteReminder> noteReminders);

    @Query("SELECT * FROM reminder WHERE id = :reminderId LIMIT 1")
    Reminder findById(String reminderId);

    @Query("SELECT * FROM single_reminder WHERE id = :singleReminderId LIMIT 1")
    SingleReminder findSingleById(String singleReminderId);

    /**
     * Reminders linked to a tag through the ReminderTags join table, skipping deleted ones.
     */
    @Query("SELECT reminder.* FROM reminder INNER JOIN ReminderTags ON ReminderTags.reminder_id = reminder.id WHERE ReminderTags.tag_id = :tagId AND reminder.is_deleted = 0")
    List<Reminder> findByTagId(String tagId);

    @Query("SELECT single_reminder.* FROM single_reminder INNER JOIN note_reminder ON note_reminder.reminder_id = single_reminder.id WHERE note_reminder.note_id = :noteId")
    List<SingleReminder> findSingleByNoteId(String noteId);

    @Query("SELECT * FROM note_reminder WHERE note_id = :noteId")
    List<NoteReminder> findNoteRemindersByNoteId(String noteId);

    /**
     * Pending edits of reminders already on the server; deleted rows are not filtered out.
     */
    @Query("SELECT * FROM reminder WHERE server_id IS NOT NULL AND skip_sync = 0 AND updated_at > synced_at LIMIT :limit")
    List<Reminder> findUpdatedAfterSync(int limit);

    @Query("SELECT * FROM reminder WHERE server_id IS NULL AND skip_sync = 0 AND is_deleted = 0 LIMIT :limit")
    List<Reminder> findUnpushed(int limit);

    /**
     * Substring match on title or description; % and _ in the input act as LIKE wildcards, and
     * SQLite's LIKE ignores ASCII case by default.
     */
    @Query("SELECT * FROM reminder WHERE (title LIKE '%' || :query || '%' OR description LIKE '%' || :query || '%') AND is_deleted = 0")
    List<Reminder> search(String query);

    /**
     * Compares the argument with the id column, so the list holds reminders whose own id equals
     * parentId.
     */
    @Query("SELECT * FROM reminder WHERE id = :parentId")
    List<Reminder> findByParentId(String parentId);

    @Query("SELECT * FROM reminder WHERE is_deleted = 0")
    List<Reminder> findAll();

    @Query("SELECT * FROM reminder WHERE server_id IN (:serverIds)")
    List<Reminder> findByServerIds(List<Integer> serverIds);

    @Query("SELECT * FROM single_reminder WHERE id IN (:singleReminderIds)")
    List<SingleReminder> findSingleByIds(List<String> singleReminderIds);

    @Query("SELECT * FROM note_reminder WHERE note_id IN (:noteIds)")
    List<NoteReminder> findNoteRemindersByIds(List<String> noteIds);

    /**
     * Half-open range: an action created exactly at rangeEnd is excluded.
     */
    @Query("SELECT * FROM reminder_user_action WHERE created_at >= :rangeStart AND created_at < :rangeEnd")
    List<ReminderUserAction> findUserActionsInRange(long rangeStart, long rangeEnd);

    @Query("SELECT * FROM single_reminder WHERE timestamp >= :since")
    List<SingleReminder> findSingleModifiedSince(long since);

    // reminders that have not ended before the given time
    @Query("SELECT * FROM reminder WHERE is_deleted = 0 AND (end_timestamp IS NULL OR end_timestamp >= :time)")
    List<Reminder> findActiveAt(long time);

    @Query("SELECT id FROM reminder")
    List<String> getAllIds();

    /**
     * Selects ids from the reminder table, the same result as getAllIds.
     */
    @Query("SELECT id FROM reminder")
    List<String> getAllNoteIds();

    @Query("DELETE FROM reminder WHERE id = :reminderId")
    int deleteById(String reminderId);

    /**
     * A class nested in an interface is implicitly public and static, so it is reached as
     * ReminderDao.ReminderDaoDefaults without any DAO instance.
     */
    final class ReminderDaoDefaults {
        // Runs an empty raw query through the given DAO
        public static void rawCountDefault(ReminderDao dao) {
            dao.rawCount(new androidx.sqlite.db.SimpleSQLiteQuery(""));
        }
    }

    @Query("DELETE FROM reminder")
    void deleteAll();

    /**
     * Writes the columns that PushedReminder declares into the reminder rows matched by primary
     * key.
     */
    @Update(entity = Reminder.class)
    int markPushed(List<PushedReminder> pushedReminders);

    @Query("DELETE FROM single_reminder WHERE id IN (:singleReminderIds)")
    int deleteSingleByIds(List<String> singleReminderIds);

    /**
     * Soft delete that keeps the row and bumps updated_at so the change is synced.
     */
    @Query("UPDATE reminder SET is_deleted = 1, updated_at = :updatedAt WHERE id = :reminderId")
    int markDeleted(String reminderId, long updatedAt);

    /**
     * Returns the single int the caller's query produces, such as a COUNT(*).
     */
    @RawQuery
    int rawCount(androidx.sqlite.db.SimpleSQLiteQuery query);

    // reminders of notes that are still open
    @Query("SELECT COUNT(*) FROM note_reminder INNER JOIN note ON note.id = note_reminder.note_id WHERE note.is_deleted = 0 AND note.task_status = 0")
    int countActive();

    @Query("SELECT COUNT(*) FROM reminder WHERE is_deleted = 0")
    int countAll();
}
