/*
 * Declares the Room database that holds the app's notes, tags, bookmarks, reminders, board lists,
 * checklists, repeating tasks, Drive sync records and calendar copies. Room implements the
 * abstract DAO accessors, and six DAOs are built by hand over this same database object.
 * DatabaseProvider obtains the shared instance by calling open once inside its lazy. open
 * registers the migrations, so an existing file of an older version is upgraded in place rather
 * than replaced.
 */
package com.galnezo.reminderlist.core.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.galnezo.reminderlist.core.db.dao.BaseCalendarDao
import com.galnezo.reminderlist.core.db.dao.BaseCalendarDao_Impl
import com.galnezo.reminderlist.core.db.dao.BaseChecklistDao
import com.galnezo.reminderlist.core.db.dao.BoardListDao
import com.galnezo.reminderlist.core.db.dao.BookmarkDao
import com.galnezo.reminderlist.core.db.dao.BookmarkDaoImpl
import com.galnezo.reminderlist.core.db.dao.GDriveSyncDao
import com.galnezo.reminderlist.core.db.dao.GDriveSyncDaoImpl
import com.galnezo.reminderlist.core.db.dao.NoteDao
import com.galnezo.reminderlist.core.db.dao.ReflogDaoBase
import com.galnezo.reminderlist.core.db.dao.ReflogDaoImpl
import com.galnezo.reminderlist.core.db.dao.ReminderDao
import com.galnezo.reminderlist.core.db.dao.RepeatingTaskDao
import com.galnezo.reminderlist.core.db.dao.SingleReminderDaoBase
import com.galnezo.reminderlist.core.db.dao.SingleReminderDaoImpl
import com.galnezo.reminderlist.core.db.dao.SyncedItemDao
import com.galnezo.reminderlist.core.db.dao.SyncedItemDaoImpl
import com.galnezo.reminderlist.core.db.dao.TagDao
import com.galnezo.reminderlist.core.db.entity.BoardList
import com.galnezo.reminderlist.core.db.entity.BoardListNote
import com.galnezo.reminderlist.core.db.entity.BoardListRepeatingTask
import com.galnezo.reminderlist.core.db.entity.Bookmark
import com.galnezo.reminderlist.core.db.entity.BookmarkChecklist
import com.galnezo.reminderlist.core.db.entity.BookmarkTag
import com.galnezo.reminderlist.core.db.entity.CalendarAccountEntity
import com.galnezo.reminderlist.core.db.entity.CalendarAccountVisible
import com.galnezo.reminderlist.core.db.entity.CalendarEventInstanceEntity
import com.galnezo.reminderlist.core.db.entity.CalendarEventInstanceStatus
import com.galnezo.reminderlist.core.db.entity.Checklist
import com.galnezo.reminderlist.core.db.entity.ChecklistItem
import com.galnezo.reminderlist.core.db.entity.GDriveSync
import com.galnezo.reminderlist.core.db.entity.Note
import com.galnezo.reminderlist.core.db.entity.NoteChecklist
import com.galnezo.reminderlist.core.db.entity.NoteReminder
import com.galnezo.reminderlist.core.db.entity.NoteTag
import com.galnezo.reminderlist.core.db.entity.Reminder
import com.galnezo.reminderlist.core.db.entity.ReminderTag
import com.galnezo.reminderlist.core.db.entity.ReminderUserAction
import com.galnezo.reminderlist.core.db.entity.RepeatingTask
import com.galnezo.reminderlist.core.db.entity.RepeatingTaskChecklist
import com.galnezo.reminderlist.core.db.entity.RepeatingTaskInstance
import com.galnezo.reminderlist.core.db.entity.RepeatingTaskReminderPattern
import com.galnezo.reminderlist.core.db.entity.RepeatingTaskTag
import com.galnezo.reminderlist.core.db.entity.SingleReminder
import com.galnezo.reminderlist.core.db.entity.Tag
import com.galnezo.reminderlist.core.db.entity.TagTimestamp

/**
 * The app's database. Version 30 is what DatabaseMigrations builds step by step from version 1.
 * The DAOs with hand-written implementations are made here once, on first use.
 */
@Database(
    version = 30,
    exportSchema = false,
    entities = [
        Note::class, Tag::class, NoteTag::class, BookmarkTag::class, ReminderTag::class, RepeatingTaskTag::class,
        TagTimestamp::class, Bookmark::class, BookmarkChecklist::class, Reminder::class, NoteReminder::class,
        ReminderUserAction::class, SingleReminder::class, BoardList::class, BoardListNote::class,
        BoardListRepeatingTask::class, Checklist::class, ChecklistItem::class, NoteChecklist::class,
        RepeatingTaskChecklist::class, RepeatingTask::class, RepeatingTaskInstance::class,
        RepeatingTaskReminderPattern::class, GDriveSync::class, CalendarAccountEntity::class,
        CalendarAccountVisible::class, CalendarEventInstanceEntity::class, CalendarEventInstanceStatus::class
    ]
)
abstract class ReflogDb : RoomDatabase() {
    /**
     * Each abstract accessor is implemented by Room's generated code; callers never construct
     * these DAOs themselves.
     */
    abstract fun noteDao(): NoteDao

    abstract fun tagDao(): TagDao

    abstract fun reminderDao(): ReminderDao

    abstract fun boardListDao(): BoardListDao

    abstract fun checklistDao(): BaseChecklistDao

    abstract fun repeatingTaskDao(): RepeatingTaskDao

    /**
     * Each hand-built DAO is created on first access and then kept. Kotlin's default lazy is
     * synchronized, so concurrent first calls still build only one instance. Passing this ties the
     * DAO to this database object.
     */
    private val bookmarkDao by lazy { BookmarkDaoImpl(this) }
    private val gDriveSyncDao by lazy { GDriveSyncDaoImpl(this) }
    /**
     * The calendar DAO is built here like the other five, not through an abstract accessor.
     */
    private val calendarDao by lazy { BaseCalendarDao_Impl(this) }
    private val syncedItemDao by lazy { SyncedItemDaoImpl(this) }
    private val singleReminderDao by lazy { SingleReminderDaoImpl(this) }
    private val reflogDao by lazy { ReflogDaoImpl(this) }

    /**
     * The public accessors return the base types, so callers see only those and not the concrete
     * classes.
     */
    fun bookmarkDao(): BookmarkDao = bookmarkDao

    fun gDriveSyncDao(): GDriveSyncDao = gDriveSyncDao

    fun calendarDao(): BaseCalendarDao = calendarDao

    fun syncedItemDao(): SyncedItemDao = syncedItemDao

    fun singleReminderDao(): SingleReminderDaoBase = singleReminderDao

    fun reflogDao(): ReflogDaoBase = reflogDao

    /**
     * open keeps nothing between calls, and every call builds a new database object. It passes the
     * application context, so the database never holds on to an Activity that might be passed in.
     */
    companion object {
        /**
         * This is the file name under the app's databases folder. Changing it would make open
         * create a new, empty database and leave the old data unread.
         */
        const val DATABASE_NAME = "reflog.db"

        /**
         * Opens the database file in the app's data folder, upgrading an older one with all the
         * migrations.
         */
        fun open(context: Context): ReflogDb =
            Room.databaseBuilder(context.applicationContext, ReflogDb::class.java, DATABASE_NAME)
                .addMigrations(*DatabaseMigrations.getMigrations())
                .build()
    }
}
