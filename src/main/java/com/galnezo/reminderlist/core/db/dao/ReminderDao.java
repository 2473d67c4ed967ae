package com.galnezo.reminderlist.core.db.dao;

import com.galnezo.reminderlist.core.db.entity.Note;
import com.galnezo.reminderlist.core.db.entity.NoteReminder;
import com.galnezo.reminderlist.core.db.entity.PushedReminder;
import com.galnezo.reminderlist.core.db.entity.Reminder;
import com.galnezo.reminderlist.core.db.entity.ReminderUserAction;
import com.galnezo.reminderlist.core.db.entity.SingleReminder;

import java.util.List;

public interface ReminderDao {
    long insert(Reminder reminder);

    int update(Reminder reminder);

    long insertSingle(SingleReminder singleReminder);

    long insertNoteReminder(NoteReminder noteReminder);

    long insertUserAction(ReminderUserAction userAction);

    int updateSingle(SingleReminder singleReminder);

    int updateNoteReminders(List<NoteReminder> noteReminders);

    Reminder findById(String reminderId);

    SingleReminder findSingleById(String singleReminderId);

    List<Note> findNotesByNoteId(String noteId);

    List<SingleReminder> findSingleByNoteId(String noteId);

    List<NoteReminder> findNoteRemindersByNoteId(String singleReminderId);

    List<Reminder> findByType(int type);

    List<Reminder> findByStatus(int status);

    List<Reminder> findByNoteId(String noteId);

    List<Reminder> findByParentId(String parentId);

    List<Reminder> findAll();

    List<Reminder> findByIds(List<Integer> ids);

    List<SingleReminder> findSingleByIds(List<String> singleReminderIds);

    List<NoteReminder> findNoteRemindersByIds(List<String> noteIds);

    List<ReminderUserAction> findUserActionsInRange(long singleReminderId, long rangeEnd);

    List<SingleReminder> findSingleModifiedSince(long noteId);

    List<Reminder> findModifiedSince(long sinceTime);

    List<String> getAllIds();

    List<String> getAllNoteIds();

    int deleteById(String reminderId);

    final class ReminderDaoDefaults {
        // Runs an empty raw query through the given DAO
        public static void rawCountDefault(ReminderDao dao) {
            dao.rawCount(new androidx.sqlite.db.SimpleSQLiteQuery(""));
        }
    }

    void deleteAll();

    int markPushed(List<PushedReminder> pushedReminders);

    int deleteByIds(List<String> reminderIds);

    int deleteByNoteAndTime(String reminderRowid, long judgementDate);

    int rawCount(androidx.sqlite.db.SimpleSQLiteQuery query);

    int countActive();

    int countAll();
}
