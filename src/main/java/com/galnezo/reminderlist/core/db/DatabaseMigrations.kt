/*
 * Holds every Room schema migration of the app database. Each is a private Migration subclass that
 * moves the schema exactly one version forward, from 1 up to 30. getMigrations hands all of them
 * to Room, which runs the steps in version order from the installed version, so each migrate
 * method can rely on the tables that every earlier step left behind. Most steps only add tables,
 * columns or indices through execSQL. Steps 10→11, 13→14, 22→23, 23→24 and 29→30 rebuild tables,
 * and 25→26 and 28→29 drop tables. Two steps read the clock: 11→12 writes the current time into
 * column defaults, and 23→24 splits note timestamps into local dates and times in the device's
 * zone.
 */
package com.galnezo.reminderlist.core.db

import android.content.ContentValues
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.galnezo.reminderlist.database.getIntOrNull
import com.galnezo.reminderlist.database.getStringOrNull
import com.galnezo.reminderlist.database.putIntColumn
import com.galnezo.reminderlist.database.putStringColumn
import org.threeten.bp.ZoneId
import org.threeten.bp.ZonedDateTime
import org.threeten.bp.temporal.ChronoField

/*
 * All Room migrations of the app database, in version order.
 */
object DatabaseMigrations {

    /**
     * Each step object is created once, when DatabaseMigrations is first used, and every later
     * getMigrations call reuses it. The field name repeats the start and end versions that the
     * class passes to the Migration constructor.
     */
    private val MIGRATION_1_2 = Migration1To2()
    private val MIGRATION_2_3 = Migration2To3()
    private val MIGRATION_3_4 = Migration3To4()
    private val MIGRATION_4_5 = Migration4To5()
    private val MIGRATION_5_6 = Migration5To6()
    private val MIGRATION_6_7 = Migration6To7()
    private val MIGRATION_7_8 = Migration7To8()
    private val MIGRATION_8_9 = Migration8To9()
    private val MIGRATION_9_10 = Migration9To10()
    private val MIGRATION_10_11 = Migration10To11()
    private val MIGRATION_11_12 = Migration11To12()
    private val MIGRATION_12_13 = Migration12To13()
    private val MIGRATION_13_14 = Migration13To14()
    private val MIGRATION_14_15 = Migration14To15()
    private val MIGRATION_15_16 = Migration15To16()
    private val MIGRATION_16_17 = Migration16To17()
    private val MIGRATION_17_18 = Migration17To18()
    private val MIGRATION_18_19 = Migration18To19()
    private val MIGRATION_19_20 = Migration19To20()
    private val MIGRATION_20_21 = Migration20To21()
    private val MIGRATION_21_22 = Migration21To22()
    private val MIGRATION_22_23 = Migration22To23()

    private val MIGRATION_23_24 = Migration23To24()
    private val MIGRATION_24_25 = Migration24To25()

    private val MIGRATION_25_26 = Migration25To26()

    private val MIGRATION_26_27 = Migration26To27()

    private val MIGRATION_27_28 = Migration27To28()

    private val MIGRATION_28_29 = Migration28To29()

    private val MIGRATION_29_30 = Migration29To30()

    /**
     * Room chains these by their start and end versions, so every step from 1 to 30 must be
     * listed. A gap leaves Room no path across that version.
     */
    fun getMigrations(): Array<Migration> {
        // Each call builds a new array with one entry per step, from 1→2 to 29→30, 29 entries in
        // all. Room picks the path by the version numbers in each Migration, not by the position
        // in this array. Every step spans one version, so upgrading from 24 runs 24→25 through
        // 29→30, six migrations in a row. A new step needs both its own field above and an entry
        // here.
        return arrayOf(
            MIGRATION_1_2,
            MIGRATION_2_3,
            MIGRATION_3_4,
            MIGRATION_4_5,
            MIGRATION_5_6,
            MIGRATION_6_7,
            MIGRATION_7_8,
            MIGRATION_8_9,
            MIGRATION_9_10,
            MIGRATION_10_11,
            MIGRATION_11_12,
            MIGRATION_12_13,
            MIGRATION_13_14,
            MIGRATION_14_15,
            MIGRATION_15_16,
            MIGRATION_16_17,
            MIGRATION_17_18,
            MIGRATION_18_19,
            MIGRATION_19_20,
            MIGRATION_20_21,
            MIGRATION_21_22,
            MIGRATION_22_23,

            MIGRATION_23_24,
            MIGRATION_24_25,
            MIGRATION_25_26,
            MIGRATION_26_27,
            MIGRATION_27_28,
            MIGRATION_28_29,
            MIGRATION_29_30
        )
    }

    /**
     * Adds tag and the note_tag junction between tags and notes. note_tag's foreign keys name the
     * note table, which this step does not create, so it expects note to exist from version 1. The
     * composite primary key lets each tag and note pair appear at most once.
     */
    private class Migration1To2 : Migration(1, 2) {
        override fun migrate(database: SupportSQLiteDatabase) {
            // run makes the database the receiver, so the bare execSQL calls in the block run on
            // it. Every step follows the same pattern, except 27→28 through 29→30, which use apply
            // on db.
            database.run {
                execSQL("CREATE TABLE IF NOT EXISTS `tag` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `description` TEXT NOT NULL, `created_at` INTEGER NOT NULL, `updated_at` INTEGER NOT NULL)")
                execSQL("CREATE TABLE IF NOT EXISTS `note_tag` (`tag_id` INTEGER NOT NULL, `note_id` INTEGER NOT NULL, PRIMARY KEY(`tag_id`, `note_id`), FOREIGN KEY(`tag_id`) REFERENCES `tag`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION , FOREIGN KEY(`note_id`) REFERENCES `note`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION )")
            }
        }
    }

    /**
     * tag_timestamp links to a tag only through tag_id and has no foreign key at this version. Its
     * autoincrement id lets many rows share one tag, including repeated timestamps. 29→30 later
     * adds the foreign key and a unique (tag_id, timestamp) pair.
     */
    private class Migration2To3 : Migration(2, 3) {
        override fun migrate(database: SupportSQLiteDatabase) {
            database.run {
                execSQL("CREATE TABLE IF NOT EXISTS `tag_timestamp` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `tag_id` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL)")
            }
        }
    }

    /**
     * Adds bookmark and three tables keyed by bookmark_id. Only bookmark_tag declares foreign
     * keys. bookmark_note and bookmark_timestamp tie rows together by plain id columns, and 28→29
     * later drops both.
     */
    private class Migration3To4 : Migration(3, 4) {
        override fun migrate(database: SupportSQLiteDatabase) {
            database.run {
                execSQL("CREATE TABLE IF NOT EXISTS `bookmark` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT NOT NULL, `description` TEXT NOT NULL, `created_at` INTEGER NOT NULL, `updated_at` INTEGER NOT NULL)")
                execSQL("CREATE TABLE IF NOT EXISTS `bookmark_tag` (`tag_id` INTEGER NOT NULL, `bookmark_id` INTEGER NOT NULL, PRIMARY KEY(`tag_id`, `bookmark_id`), FOREIGN KEY(`tag_id`) REFERENCES `tag`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION , FOREIGN KEY(`bookmark_id`) REFERENCES `bookmark`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION )")
                execSQL("CREATE TABLE IF NOT EXISTS `bookmark_note` (`note_id` INTEGER NOT NULL, `bookmark_id` INTEGER NOT NULL, PRIMARY KEY(`note_id`, `bookmark_id`))")
                execSQL("CREATE TABLE IF NOT EXISTS `bookmark_timestamp` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `bookmark_id` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL)")
            }
        }
    }

    /**
     * Adds reminder and user_reminder. user_reminder refers to a reminder only through
     * reminder_id, with no foreign key. It is rebuilt in 10→11 and dropped in 25→26.
     */
    private class Migration4To5 : Migration(4, 5) {
        override fun migrate(database: SupportSQLiteDatabase) {
            database.run {
                execSQL("CREATE TABLE IF NOT EXISTS `reminder` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT NOT NULL, `description` TEXT NOT NULL, `repeat_mode` TEXT NOT NULL, `start_timestamp` INTEGER NOT NULL, `alarm_time` INTEGER NOT NULL, `metadata` TEXT NOT NULL, `enabled` INTEGER NOT NULL, `created_at` INTEGER NOT NULL, `updated_at` INTEGER NOT NULL)")
                execSQL("CREATE TABLE IF NOT EXISTS `user_reminder` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `reminder_id` INTEGER NOT NULL)")
            }
        }
    }

    private class Migration5To6 : Migration(5, 6) {
        override fun migrate(database: SupportSQLiteDatabase) {
            database.run {
                // SQLite rejects adding a NOT NULL column without a non-null default, so the
                // DEFAULT 0 both satisfies that rule and gives every existing note 0 for note_type
                // and task_status.
                execSQL("ALTER TABLE `note` ADD COLUMN `note_type` INTEGER DEFAULT 0 NOT NULL")
                execSQL("ALTER TABLE `note` ADD COLUMN `task_status` INTEGER DEFAULT 0 NOT NULL")
                execSQL("CREATE TABLE IF NOT EXISTS `note_reminder` (`reminder_id` INTEGER NOT NULL, `note_id` INTEGER NOT NULL, PRIMARY KEY(`reminder_id`, `note_id`))")
                // This unique index covers the same two columns as the primary key. Unlike the
                // CREATE TABLE above, it has no IF NOT EXISTS, so the statement fails on a
                // database that already has an index under this name.
                execSQL("CREATE UNIQUE INDEX `index_note_reminder_reminder_id_note_id` ON `note_reminder` (`reminder_id`, `note_id`)")
            }
        }
    }

    /**
     * Both flags are 0 for every existing note and reminder. New inserts that omit them also get 0
     * from the default.
     */
    private class Migration6To7 : Migration(6, 7) {
        override fun migrate(database: SupportSQLiteDatabase) {
            database.run {
                execSQL("ALTER TABLE `note` ADD COLUMN `auto_generated` INTEGER DEFAULT 0 NOT NULL")
                execSQL("ALTER TABLE `reminder` ADD COLUMN `done_note` INTEGER DEFAULT 0 NOT NULL")
            }
        }
    }

    /**
     * Adds the board tables. board_list refers to a board only by board_id, and board_draft refers
     * to a list only by list_id, with no foreign keys. Only board_draft_tag declares them.
     * archived is NOT NULL with no default, so every insert into board_draft must supply it.
     */
    private class Migration7To8 : Migration(7, 8) {
        override fun migrate(database: SupportSQLiteDatabase) {
            database.run {
                execSQL("CREATE TABLE IF NOT EXISTS `board_list` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `board_id` INTEGER NOT NULL, `title` TEXT NOT NULL, `created_at` INTEGER NOT NULL, `updated_at` INTEGER NOT NULL)")
                execSQL("CREATE TABLE IF NOT EXISTS `board_draft` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `list_id` INTEGER NOT NULL, `title` TEXT NOT NULL, `description` TEXT NOT NULL, `created_at` INTEGER NOT NULL, `updated_at` INTEGER NOT NULL, `archived` INTEGER NOT NULL)")
                execSQL("CREATE TABLE IF NOT EXISTS `board_draft_tag` (`tag_id` INTEGER NOT NULL, `draft_id` INTEGER NOT NULL, PRIMARY KEY(`tag_id`, `draft_id`), FOREIGN KEY(`tag_id`) REFERENCES `tag`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION , FOREIGN KEY(`draft_id`) REFERENCES `board_draft`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION )")
            }
        }
    }

    private class Migration8To9 : Migration(8, 9) {
        override fun migrate(database: SupportSQLiteDatabase) {
            database.run {
                // A composite primary key already serves lookups by its first column, tag_id.
                // Lookups by note_id, bookmark_id and draft_id need the separate indices made
                // here. Without IF NOT EXISTS, each of these statements fails if its index already
                // exists.
                execSQL("CREATE  INDEX `index_note_tag_note_id` ON `note_tag` (`note_id`)")
                execSQL("CREATE  INDEX `index_bookmark_tag_bookmark_id` ON `bookmark_tag` (`bookmark_id`)")
                execSQL("CREATE  INDEX `index_board_draft_tag_draft_id` ON `board_draft_tag` (`draft_id`)")
                // Existing lists and drafts all get sort_order and priority 0, so their relative
                // order cannot be told apart by these columns until rows are written with other
                // values.
                execSQL("ALTER TABLE `board_list` ADD COLUMN `sort_order` INTEGER DEFAULT 0 NOT NULL")
                execSQL("ALTER TABLE `board_draft` ADD COLUMN `priority` INTEGER DEFAULT 0 NOT NULL")
                execSQL("CREATE TABLE IF NOT EXISTS `checklist` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT NOT NULL, `created_at` INTEGER NOT NULL, `updated_at` INTEGER NOT NULL)")
                // checklist_item ties to its checklist only through checklist_id, which the index
                // after it covers. deleted is NOT NULL with no default, so inserts must set it.
                execSQL("CREATE TABLE IF NOT EXISTS `checklist_item` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `checklist_id` INTEGER NOT NULL, `title` TEXT NOT NULL, `status` INTEGER NOT NULL, `created_at` INTEGER NOT NULL, `updated_at` INTEGER NOT NULL, `deleted` INTEGER NOT NULL)")
                execSQL("CREATE  INDEX `index_checklist_item_checklist_id` ON `checklist_item` (`checklist_id`)")
                // Each of the three checklist junctions below pairs a checklist with one owner
                // type. Each has foreign keys to both sides and an index on the owner column,
                // because the primary key leads with checklist_id.
                execSQL("CREATE TABLE IF NOT EXISTS `note_checklist` (`checklist_id` INTEGER NOT NULL, `note_id` INTEGER NOT NULL, PRIMARY KEY(`checklist_id`, `note_id`), FOREIGN KEY(`checklist_id`) REFERENCES `checklist`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION , FOREIGN KEY(`note_id`) REFERENCES `note`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION )")
                execSQL("CREATE  INDEX `index_note_checklist_note_id` ON `note_checklist` (`note_id`)")
                execSQL("CREATE TABLE IF NOT EXISTS `bookmark_checklist` (`checklist_id` INTEGER NOT NULL, `bookmark_id` INTEGER NOT NULL, PRIMARY KEY(`checklist_id`, `bookmark_id`), FOREIGN KEY(`checklist_id`) REFERENCES `checklist`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION , FOREIGN KEY(`bookmark_id`) REFERENCES `bookmark`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION )")
                execSQL("CREATE  INDEX `index_bookmark_checklist_bookmark_id` ON `bookmark_checklist` (`bookmark_id`)")
                execSQL("CREATE TABLE IF NOT EXISTS `board_draft_checklist` (`checklist_id` INTEGER NOT NULL, `draft_id` INTEGER NOT NULL, PRIMARY KEY(`checklist_id`, `draft_id`), FOREIGN KEY(`checklist_id`) REFERENCES `checklist`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION , FOREIGN KEY(`draft_id`) REFERENCES `board_draft`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION )")
                execSQL("CREATE  INDEX `index_board_draft_checklist_draft_id` ON `board_draft_checklist` (`draft_id`)")
            }
        }
    }

    /**
     * board_draft_note uses note_id alone as its primary key, so a note can appear in at most one
     * row. A second row for the same note violates the key. The note_id index below repeats the
     * primary key's column.
     */
    private class Migration9To10 : Migration(9, 10) {
        override fun migrate(database: SupportSQLiteDatabase) {
            database.run {
                execSQL("ALTER TABLE `board_draft` ADD COLUMN `list_order` INTEGER DEFAULT 0 NOT NULL")
                execSQL("CREATE TABLE IF NOT EXISTS `board_draft_note` (`note_id` INTEGER NOT NULL, `draft_id` INTEGER NOT NULL, `list_id` INTEGER NOT NULL, `priority` INTEGER NOT NULL, `created_at` INTEGER NOT NULL, PRIMARY KEY(`note_id`))")
                execSQL("CREATE  INDEX `index_board_draft_note_note_id` ON `board_draft_note` (`note_id`)")
                execSQL("CREATE  INDEX `index_board_draft_note_draft_id` ON `board_draft_note` (`draft_id`)")
            }
        }
    }

    /**
     * Switches every id that other tables refer to from INTEGER to TEXT. The tag junctions are
     * saved to *_legacy copies first. Nine tables are renamed to *_legacy and eleven are dropped,
     * along with six indices. The new tables are then created and eight of them are refilled with
     * cast ids. The order matters: saves must run before the drops, and the renames must run
     * before the creates so the old names are free.
     */
    private class Migration10To11 : Migration(10, 11) {
        override fun migrate(database: SupportSQLiteDatabase) {
            database.run {
                execSQL("PRAGMA foreign_keys = FALSE")

                // Tables kept under a `_legacy` name
                val tableMoveRenameList = listOf(
                    "note",
                    "tag",
                    "bookmark",
                    "board_list",
                    "board_draft",
                    "board_draft_note",
                    "reminder",
                    "user_reminder",
                    "note_reminder"
                )

                // Tables dropped and recreated with TEXT ids below
                val tableMoveRenameCreateNewList = listOf(
                    "note_tag",
                    "bookmark_tag",
                    "board_draft_tag",
                    "tag_timestamp",
                    "bookmark_note",
                    "bookmark_timestamp",
                    "note_checklist",
                    "bookmark_checklist",
                    "board_draft_checklist",
                    "checklist",
                    "checklist_item"
                )
                // Indices dropped before the tables are recreated
                val indexMoveRenameList = listOf(
                    "index_note_tag_note_id",
                    "index_bookmark_tag_bookmark_id",
                    "index_note_reminder_reminder_id_note_id",
                    "index_board_draft_tag_draft_id",
                    "index_board_draft_note_note_id",
                    "index_board_draft_note_draft_id"
                )

                // note_tag is in the drop list above, so its pairs are saved first into a plain
                // table with no foreign keys, still holding INTEGER ids. The index name is built
                // from the table name, giving index_note_tag_legacy_note_id, which is the exact
                // name 25→26 drops later.
                val junctionTableNoteTagLegacy = "note_tag_legacy"
                execSQL("CREATE TABLE IF NOT EXISTS `$junctionTableNoteTagLegacy` (`tag_id` INTEGER NOT NULL, `note_id` INTEGER NOT NULL, PRIMARY KEY(`tag_id`, `note_id`))")
                execSQL("CREATE  INDEX IF NOT EXISTS `index_${junctionTableNoteTagLegacy}_note_id` ON `$junctionTableNoteTagLegacy` (`note_id`)")
                execSQL("INSERT INTO `$junctionTableNoteTagLegacy` (tag_id, note_id) SELECT tag_id, note_id FROM note_tag")

                // Same save for bookmark_tag, with index index_bookmark_tag_legacy_bookmark_id.
                val junctionTableBookMarkTagLegacy = "bookmark_tag_legacy"
                execSQL("CREATE TABLE IF NOT EXISTS `$junctionTableBookMarkTagLegacy` (`tag_id` INTEGER NOT NULL, `bookmark_id` INTEGER NOT NULL, PRIMARY KEY(`tag_id`, `bookmark_id`))")
                execSQL("CREATE  INDEX IF NOT EXISTS `index_${junctionTableBookMarkTagLegacy}_bookmark_id` ON `$junctionTableBookMarkTagLegacy` (`bookmark_id`)")
                execSQL("INSERT INTO `$junctionTableBookMarkTagLegacy` (tag_id, bookmark_id) SELECT tag_id, bookmark_id FROM bookmark_tag")


                // Same save for board_draft_tag. All three saves finish before the drop loop runs,
                // so each copy holds every pair the original table had.
                val junctionTableDraftTagLegacy = "board_draft_tag_legacy"
                execSQL("CREATE TABLE IF NOT EXISTS `$junctionTableDraftTagLegacy` (`tag_id` INTEGER NOT NULL, `draft_id` INTEGER NOT NULL, PRIMARY KEY(`tag_id`, `draft_id`))")
                execSQL("CREATE  INDEX IF NOT EXISTS `index_${junctionTableDraftTagLegacy}_draft_id` ON `$junctionTableDraftTagLegacy` (`draft_id`)")
                execSQL("INSERT INTO `$junctionTableDraftTagLegacy` (tag_id, draft_id) SELECT tag_id, draft_id FROM board_draft_tag")

                // Table move rename
                tableMoveRenameList.forEach { table ->
                    val sql = "ALTER TABLE $table RENAME TO ${table}_legacy;"
                    // note becomes note_legacy and keeps its rows. Freeing the name lets the
                    // CREATE TABLE IF NOT EXISTS below build a new note instead of finding the old
                    // one and silently skipping.
                    execSQL(sql)
                }

                tableMoveRenameCreateNewList.forEach { table ->
                    val sql = "DROP TABLE IF EXISTS $table;"
                    // A dropped table takes its rows and indices with it. Of these tables, only
                    // the three tag junctions have the copies made above.
                    execSQL(sql)
                }


                indexMoveRenameList.forEach { indexName ->
                    val sql = "DROP INDEX IF EXISTS $indexName;"
                    // SQLite keeps an index's name when its table is renamed, and index names are
                    // unique across the schema. For example,
                    // index_note_reminder_reminder_id_note_id stays on note_reminder_legacy until
                    // this loop drops it. Otherwise the CREATE INDEX IF NOT EXISTS below would
                    // find that name and build nothing on the new note_reminder. For indices whose
                    // tables were already dropped, IF EXISTS makes the statement do nothing.
                    execSQL(sql)
                }

                // Execute the CREATE TABLE SQL statement
                run {
                    // Every table created here starts empty; the rows of the `_legacy` tables are
                    // copied in below, with their INTEGER ids as TEXT.
                    execSQL("CREATE TABLE IF NOT EXISTS `note` (`id` TEXT NOT NULL, `title` TEXT NOT NULL, `description` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, `created_at` INTEGER NOT NULL, `updated_at` INTEGER NOT NULL, `note_type` INTEGER NOT NULL, `task_status` INTEGER NOT NULL, `auto_generated` INTEGER NOT NULL, PRIMARY KEY(`id`))")
                    execSQL("CREATE TABLE IF NOT EXISTS `tag` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `description` TEXT NOT NULL, `created_at` INTEGER NOT NULL, `updated_at` INTEGER NOT NULL, PRIMARY KEY(`id`))")
                    // note_tag's foreign keys now point at the TEXT ids of note and tag. The CAST
                    // in the inserts below makes the copied junction values text as well, so they
                    // match those ids.
                    execSQL("CREATE TABLE IF NOT EXISTS `note_tag` (`tag_id` TEXT NOT NULL, `note_id` TEXT NOT NULL, PRIMARY KEY(`tag_id`, `note_id`), FOREIGN KEY(`tag_id`) REFERENCES `tag`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION , FOREIGN KEY(`note_id`) REFERENCES `note`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION )")
                    execSQL("CREATE  INDEX IF NOT EXISTS `index_note_tag_note_id` ON `note_tag` (`note_id`)")
                    // tag_timestamp keeps its own INTEGER autoincrement id. Only its tag_id
                    // becomes TEXT, and this table is not refilled below.
                    execSQL("CREATE TABLE IF NOT EXISTS `tag_timestamp` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `tag_id` TEXT NOT NULL, `timestamp` INTEGER NOT NULL)")
                    execSQL("CREATE TABLE IF NOT EXISTS `bookmark` (`id` TEXT NOT NULL, `title` TEXT NOT NULL, `description` TEXT NOT NULL, `created_at` INTEGER NOT NULL, `updated_at` INTEGER NOT NULL, PRIMARY KEY(`id`))")
                    execSQL("CREATE TABLE IF NOT EXISTS `bookmark_tag` (`tag_id` TEXT NOT NULL, `bookmark_id` TEXT NOT NULL, PRIMARY KEY(`tag_id`, `bookmark_id`), FOREIGN KEY(`tag_id`) REFERENCES `tag`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION , FOREIGN KEY(`bookmark_id`) REFERENCES `bookmark`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION )")
                    execSQL("CREATE  INDEX IF NOT EXISTS `index_bookmark_tag_bookmark_id` ON `bookmark_tag` (`bookmark_id`)")
                    execSQL("CREATE TABLE IF NOT EXISTS `bookmark_note` (`note_id` TEXT NOT NULL, `bookmark_id` TEXT NOT NULL, PRIMARY KEY(`note_id`, `bookmark_id`))")
                    execSQL("CREATE TABLE IF NOT EXISTS `bookmark_timestamp` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `bookmark_id` TEXT NOT NULL, `timestamp` INTEGER NOT NULL)")
                    execSQL("CREATE TABLE IF NOT EXISTS `reminder` (`id` TEXT NOT NULL, `title` TEXT NOT NULL, `description` TEXT NOT NULL, `repeat_mode` TEXT NOT NULL, `start_timestamp` INTEGER NOT NULL, `alarm_time` INTEGER NOT NULL, `metadata` TEXT NOT NULL, `enabled` INTEGER NOT NULL, `created_at` INTEGER NOT NULL, `updated_at` INTEGER NOT NULL, `done_note` INTEGER NOT NULL, PRIMARY KEY(`id`))")
                    // user_reminder's own id also becomes TEXT, not just its reminder_id.
                    execSQL("CREATE TABLE IF NOT EXISTS `user_reminder` (`id` TEXT NOT NULL, `reminder_id` TEXT NOT NULL, PRIMARY KEY(`id`))")
                    execSQL("CREATE TABLE IF NOT EXISTS `note_reminder` (`reminder_id` TEXT NOT NULL, `note_id` TEXT NOT NULL, PRIMARY KEY(`reminder_id`, `note_id`))")
                    // This is the same unique index as in 5→6, now with IF NOT EXISTS. The index
                    // loop above freed its name.
                    execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_note_reminder_reminder_id_note_id` ON `note_reminder` (`reminder_id`, `note_id`)")
                    execSQL("CREATE TABLE IF NOT EXISTS `board_list` (`id` TEXT NOT NULL, `board_id` TEXT NOT NULL, `title` TEXT NOT NULL, `sort_order` INTEGER NOT NULL, `created_at` INTEGER NOT NULL, `updated_at` INTEGER NOT NULL, PRIMARY KEY(`id`))")
                    execSQL("CREATE TABLE IF NOT EXISTS `board_draft` (`id` TEXT NOT NULL, `list_id` TEXT NOT NULL, `title` TEXT NOT NULL, `description` TEXT NOT NULL, `priority` INTEGER NOT NULL, `created_at` INTEGER NOT NULL, `updated_at` INTEGER NOT NULL, `archived` INTEGER NOT NULL, `list_order` INTEGER NOT NULL, PRIMARY KEY(`id`))")
                    execSQL("CREATE TABLE IF NOT EXISTS `board_draft_tag` (`tag_id` TEXT NOT NULL, `draft_id` TEXT NOT NULL, PRIMARY KEY(`tag_id`, `draft_id`), FOREIGN KEY(`tag_id`) REFERENCES `tag`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION , FOREIGN KEY(`draft_id`) REFERENCES `board_draft`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION )")
                    execSQL("CREATE  INDEX IF NOT EXISTS `index_board_draft_tag_draft_id` ON `board_draft_tag` (`draft_id`)")
                    // board_draft_note keeps note_id alone as its primary key, and list_id becomes
                    // TEXT together with the other id columns.
                    execSQL("CREATE TABLE IF NOT EXISTS `board_draft_note` (`note_id` TEXT NOT NULL, `draft_id` TEXT NOT NULL, `list_id` TEXT NOT NULL, `priority` INTEGER NOT NULL, `created_at` INTEGER NOT NULL, PRIMARY KEY(`note_id`))")
                    execSQL("CREATE  INDEX IF NOT EXISTS `index_board_draft_note_note_id` ON `board_draft_note` (`note_id`)")
                    execSQL("CREATE  INDEX IF NOT EXISTS `index_board_draft_note_draft_id` ON `board_draft_note` (`draft_id`)")
                    // checklist gains a NOT NULL deleted column here that the version 9 table did
                    // not have.
                    execSQL("CREATE TABLE IF NOT EXISTS `checklist` (`id` TEXT NOT NULL, `title` TEXT NOT NULL, `created_at` INTEGER NOT NULL, `updated_at` INTEGER NOT NULL, `deleted` INTEGER NOT NULL, PRIMARY KEY(`id`))")
                    // checklist_item and the three checklist junctions below keep some INTEGER id
                    // columns. 13→14 drops these five tables and recreates them with TEXT
                    // throughout.
                    execSQL("CREATE TABLE IF NOT EXISTS `checklist_item` (`id` INTEGER NOT NULL, `checklist_id` INTEGER NOT NULL, `title` TEXT NOT NULL, `status` INTEGER NOT NULL, `created_at` INTEGER NOT NULL, `updated_at` INTEGER NOT NULL, `deleted` INTEGER NOT NULL, PRIMARY KEY(`id`))")
                    execSQL("CREATE  INDEX IF NOT EXISTS `index_checklist_item_checklist_id` ON `checklist_item` (`checklist_id`)")
                    execSQL("CREATE TABLE IF NOT EXISTS `note_checklist` (`checklist_id` TEXT NOT NULL, `note_id` INTEGER NOT NULL, PRIMARY KEY(`checklist_id`, `note_id`), FOREIGN KEY(`checklist_id`) REFERENCES `checklist`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION , FOREIGN KEY(`note_id`) REFERENCES `note`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION )")
                    execSQL("CREATE  INDEX IF NOT EXISTS `index_note_checklist_note_id` ON `note_checklist` (`note_id`)")
                    execSQL("CREATE TABLE IF NOT EXISTS `bookmark_checklist` (`checklist_id` TEXT NOT NULL, `bookmark_id` INTEGER NOT NULL, PRIMARY KEY(`checklist_id`, `bookmark_id`), FOREIGN KEY(`checklist_id`) REFERENCES `checklist`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION , FOREIGN KEY(`bookmark_id`) REFERENCES `bookmark`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION )")
                    execSQL("CREATE  INDEX IF NOT EXISTS `index_bookmark_checklist_bookmark_id` ON `bookmark_checklist` (`bookmark_id`)")
                    execSQL("CREATE TABLE IF NOT EXISTS `board_draft_checklist` (`checklist_id` TEXT NOT NULL, `draft_id` INTEGER NOT NULL, PRIMARY KEY(`checklist_id`, `draft_id`), FOREIGN KEY(`checklist_id`) REFERENCES `checklist`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION , FOREIGN KEY(`draft_id`) REFERENCES `board_draft`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION )")
                    execSQL("CREATE  INDEX IF NOT EXISTS `index_board_draft_checklist_draft_id` ON `board_draft_checklist` (`draft_id`)")
                }

                // No column list is given, so values go in by position and this SELECT must follow
                // the column order of the CREATE TABLE above. A note with id 42 is inserted with
                // id '42' and every other column unchanged.
                execSQL("INSERT INTO `note` SELECT CAST(id AS TEXT), title, description, timestamp, created_at, updated_at, note_type, task_status, auto_generated FROM note_legacy")
                // tag id 3 becomes '3', so the cast junction rows below still point at the same
                // tag.
                execSQL("INSERT INTO `tag` SELECT CAST(id AS TEXT), name, description, created_at, updated_at FROM tag_legacy")
                // Reads from the saved copy, because note_tag itself was dropped. The pair (3, 42)
                // becomes ('3', '42').
                execSQL("INSERT INTO `note_tag` SELECT CAST(tag_id AS TEXT), CAST(note_id AS TEXT) FROM note_tag_legacy")
                execSQL("INSERT INTO `bookmark` SELECT CAST(id AS TEXT), title, description, created_at, updated_at FROM bookmark_legacy")
                execSQL("INSERT INTO `bookmark_tag` SELECT CAST(tag_id AS TEXT), CAST(bookmark_id AS TEXT) FROM bookmark_tag_legacy")
                // reminder rows carry done_note, the column 6→7 added, as the last value in both
                // tables.
                execSQL("INSERT INTO `reminder` SELECT CAST(id AS TEXT), title, description, repeat_mode, start_timestamp, alarm_time, metadata, enabled, created_at, updated_at, done_note FROM reminder_legacy")
                execSQL("INSERT INTO `note_reminder` SELECT CAST(reminder_id AS TEXT), CAST(note_id AS TEXT) FROM note_reminder_legacy")
                // The inserts end here. Tables created above that no INSERT names start this
                // version empty. The _legacy tables stay in the database until 25→26 drops them.
                execSQL("INSERT INTO `board_list` SELECT CAST(id AS TEXT), CAST(board_id AS TEXT), title, sort_order, created_at, updated_at FROM board_list_legacy")

                execSQL("PRAGMA foreign_keys = TRUE")
            }
        }
    }

    /**
     * Adds an is_deleted flag to seven tables, creation and update times plus skip_sync to
     * user_reminder, and a gdrive_sync table keyed by item_id.
     */
    private class Migration11To12 : Migration(11, 12) {
        override fun migrate(database: SupportSQLiteDatabase) {
            // The clock is read once, so both new user_reminder columns share one value. A reading
            // of T epoch seconds gives every existing row created_at = updated_at = T. Because T
            // is written into the column DEFAULT, later inserts that omit these columns also get
            // T, not their own insert time.
            val lastSyncAt = ZonedDateTime.now().toEpochSecond()

            database.run {
                // With DEFAULT 0, every existing row counts as not deleted. 23→24 later copies
                // only notes whose is_deleted is 0.
                execSQL("ALTER TABLE `note` ADD COLUMN `is_deleted` INTEGER DEFAULT 0 NOT NULL")
                execSQL("ALTER TABLE `tag` ADD COLUMN `is_deleted` INTEGER DEFAULT 0 NOT NULL")
                execSQL("ALTER TABLE `bookmark` ADD COLUMN `is_deleted` INTEGER DEFAULT 0 NOT NULL")
                execSQL("ALTER TABLE `board_list` ADD COLUMN `is_deleted` INTEGER DEFAULT 0 NOT NULL")
                execSQL("ALTER TABLE `board_draft` ADD COLUMN `is_deleted` INTEGER DEFAULT 0 NOT NULL")
                execSQL("ALTER TABLE `reminder` ADD COLUMN `is_deleted` INTEGER DEFAULT 0 NOT NULL")
                execSQL("ALTER TABLE `user_reminder` ADD COLUMN `is_deleted` INTEGER DEFAULT 0 NOT NULL")
                execSQL("ALTER TABLE `user_reminder` ADD COLUMN `created_at` INTEGER DEFAULT $lastSyncAt NOT NULL")
                execSQL("ALTER TABLE `user_reminder` ADD COLUMN `updated_at` INTEGER DEFAULT $lastSyncAt NOT NULL")
                execSQL("ALTER TABLE `user_reminder` ADD COLUMN `skip_sync` INTEGER DEFAULT 0 NOT NULL")


                // gdrive_sync holds one row per item_id, its primary key. The item_id index below
                // repeats that key, and the sync_id index serves lookups by sync_id.
                execSQL("CREATE TABLE IF NOT EXISTS `gdrive_sync` (`item_id` TEXT NOT NULL, `sync_id` TEXT NOT NULL, `synced_at` INTEGER NOT NULL, PRIMARY KEY(`item_id`))")
                execSQL("CREATE  INDEX `index_gdrive_sync_item_id` ON `gdrive_sync` (`item_id`)")
                execSQL("CREATE  INDEX `index_gdrive_sync_sync_id` ON `gdrive_sync` (`sync_id`)")

            }
        }
    }

    private class Migration12To13 : Migration(12, 13) {
        override fun migrate(database: SupportSQLiteDatabase) {
            database.run {
                // Existing reminders get show_timeline 1, unlike the other flags in this file,
                // which default to 0.
                execSQL("ALTER TABLE `reminder` ADD COLUMN `show_timeline` INTEGER DEFAULT 1 NOT NULL")
                // reminder_user_action uses an autoincrement id, so one reminder can have many
                // action rows, each with its own created_at.
                execSQL("CREATE TABLE IF NOT EXISTS `reminder_user_action` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `reminder_id` TEXT NOT NULL, `action_type` INTEGER NOT NULL, `created_at` INTEGER NOT NULL)")
            }
        }
    }

    /**
     * Drops the five checklist tables and creates them again with TEXT ids, plus a new list_order
     * on checklist_item. No rows are copied across, so these tables start this version empty.
     */
    private class Migration13To14 : Migration(13, 14) {
        override fun migrate(database: SupportSQLiteDatabase) {
            database.run {
                execSQL("PRAGMA foreign_keys = FALSE")

                // Checklist tables dropped and recreated with TEXT ids below
                val tableMoveRenameCreateNewList = listOf(
                    "note_checklist",
                    "bookmark_checklist",
                    "board_draft_checklist",
                    "checklist",
                    "checklist_item"
                )
                // Indices dropped before the tables are recreated
                val indexMoveRenameList = listOf(
                    "index_note_checklist_note_id",
                    "index_bookmark_checklist_bookmark_id",
                    "index_board_draft_checklist_draft_id"
                )

                // The junctions come before checklist in the list, so they are dropped before the
                // table their foreign keys name.
                tableMoveRenameCreateNewList.forEach { table ->
                    val sql = "DROP TABLE IF EXISTS $table;"
                    execSQL(sql)
                }


                // Dropping a table already removes its indices, so with IF EXISTS these statements
                // find nothing. The CREATE INDEX calls below have no IF NOT EXISTS and would fail
                // if any of these names were still present.
                indexMoveRenameList.forEach { indexName ->
                    val sql = "DROP INDEX IF EXISTS $indexName;"
                    execSQL(sql)
                }

                // Execute the CREATE TABLE SQL statement
                run {
                    execSQL("CREATE TABLE IF NOT EXISTS `checklist` (`id` TEXT NOT NULL, `title` TEXT NOT NULL, `created_at` INTEGER NOT NULL, `updated_at` INTEGER NOT NULL, `deleted` INTEGER NOT NULL, PRIMARY KEY(`id`))")
                    // list_order and deleted are NOT NULL with no default, so every insert into
                    // checklist_item must set both.
                    execSQL("CREATE TABLE IF NOT EXISTS `checklist_item` (`id` TEXT NOT NULL, `checklist_id` TEXT NOT NULL, `title` TEXT NOT NULL, `status` INTEGER NOT NULL, `created_at` INTEGER NOT NULL, `updated_at` INTEGER NOT NULL, `list_order` INTEGER NOT NULL, `deleted` INTEGER NOT NULL, PRIMARY KEY(`id`))")
                    execSQL("CREATE TABLE IF NOT EXISTS `note_checklist` (`checklist_id` TEXT NOT NULL, `note_id` TEXT NOT NULL, PRIMARY KEY(`checklist_id`, `note_id`), FOREIGN KEY(`checklist_id`) REFERENCES `checklist`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION , FOREIGN KEY(`note_id`) REFERENCES `note`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION )")
                    execSQL("CREATE  INDEX `index_note_checklist_note_id` ON `note_checklist` (`note_id`)")
                    execSQL("CREATE TABLE IF NOT EXISTS `bookmark_checklist` (`checklist_id` TEXT NOT NULL, `bookmark_id` TEXT NOT NULL, PRIMARY KEY(`checklist_id`, `bookmark_id`), FOREIGN KEY(`checklist_id`) REFERENCES `checklist`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION , FOREIGN KEY(`bookmark_id`) REFERENCES `bookmark`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION )")
                    execSQL("CREATE  INDEX `index_bookmark_checklist_bookmark_id` ON `bookmark_checklist` (`bookmark_id`)")
                    execSQL("CREATE TABLE IF NOT EXISTS `board_draft_checklist` (`checklist_id` TEXT NOT NULL, `draft_id` TEXT NOT NULL, PRIMARY KEY(`checklist_id`, `draft_id`), FOREIGN KEY(`checklist_id`) REFERENCES `checklist`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION , FOREIGN KEY(`draft_id`) REFERENCES `board_draft`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION )")
                    execSQL("CREATE  INDEX `index_board_draft_checklist_draft_id` ON `board_draft_checklist` (`draft_id`)")
                }

                execSQL("PRAGMA foreign_keys = TRUE")
            }
        }
    }

    private class Migration14To15 : Migration(14, 15) {
        override fun migrate(database: SupportSQLiteDatabase) {
            database.run {
                // Existing notes and bookmarks start with priority 0.
                execSQL("ALTER TABLE `note` ADD COLUMN `priority` INTEGER DEFAULT 0 NOT NULL")
                execSQL("ALTER TABLE `bookmark` ADD COLUMN `priority` INTEGER DEFAULT 0 NOT NULL")
            }
        }

    }

    private class Migration15To16 : Migration(15, 16) {
        override fun migrate(database: SupportSQLiteDatabase) {
            database.run {
                // color is nullable with no default, so existing tags have null until one is
                // written.
                execSQL("ALTER TABLE `tag` ADD COLUMN `color` TEXT")

                // reminder_tag pairs tags with reminders through foreign keys on both sides. The
                // index covers reminder_id, which the primary key cannot serve alone. 29→30
                // renames the table to ReminderTags.
                execSQL("CREATE TABLE IF NOT EXISTS `reminder_tag` (`tag_id` TEXT NOT NULL, `reminder_id` TEXT NOT NULL, PRIMARY KEY(`tag_id`, `reminder_id`), FOREIGN KEY(`tag_id`) REFERENCES `tag`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION , FOREIGN KEY(`reminder_id`) REFERENCES `reminder`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION )")
                execSQL("CREATE  INDEX IF NOT EXISTS `index_reminder_tag_reminder_id` ON `reminder_tag` (`reminder_id`)")

            }
        }

    }

    private class Migration16To17 : Migration(16, 17) {
        override fun migrate(database: SupportSQLiteDatabase) {
            database.run {
                // The calendar tables declare no foreign keys between them. Each uses a plain
                // INTEGER primary key, not AUTOINCREMENT.
                execSQL("CREATE TABLE IF NOT EXISTS `calendar_account` (`id` INTEGER NOT NULL, `name` TEXT NOT NULL, `display_name` TEXT NOT NULL, `owner` TEXT NOT NULL, `color` TEXT, `system_visible` INTEGER NOT NULL, PRIMARY KEY(`id`))")
                execSQL("CREATE TABLE IF NOT EXISTS `calendar_account_visible` (`id` INTEGER NOT NULL, `app_visible` INTEGER NOT NULL, PRIMARY KEY(`id`))")
                execSQL("CREATE TABLE IF NOT EXISTS `calendar_event_instance` (`id` INTEGER NOT NULL, `event_id` INTEGER NOT NULL, `calendar_id` INTEGER NOT NULL, `title` TEXT NOT NULL, `description` TEXT NOT NULL, `start_time` INTEGER NOT NULL, `end_time` INTEGER NOT NULL, `color` TEXT, PRIMARY KEY(`id`))")
                execSQL("CREATE  INDEX `index_calendar_event_instance_event_id` ON `calendar_event_instance` (`event_id`)")
                execSQL("CREATE  INDEX `index_calendar_event_instance_calendar_id` ON `calendar_event_instance` (`calendar_id`)")
                // calendar_event_instance_status is keyed by instance_id, so an instance has at
                // most one status row. 22→23 replaces this key with an autoincrement id.
                execSQL("CREATE TABLE IF NOT EXISTS `calendar_event_instance_status` (`instance_id` INTEGER NOT NULL, `event_id` INTEGER NOT NULL, `calendar_id` INTEGER NOT NULL, `status` INTEGER NOT NULL, `updated_at` INTEGER NOT NULL, PRIMARY KEY(`instance_id`))")
                execSQL("CREATE  INDEX `index_calendar_event_instance_status_event_id` ON `calendar_event_instance_status` (`event_id`)")
                execSQL("CREATE  INDEX `index_calendar_event_instance_status_calendar_id` ON `calendar_event_instance_status` (`calendar_id`)")
            }
        }
    }

    private class Migration17To18 : Migration(17, 18) {
        override fun migrate(database: SupportSQLiteDatabase) {
            database.run {
                // Existing drafts get status 0. The three due columns are nullable with no
                // default, so they stay null for them.
                execSQL("ALTER TABLE `board_draft` ADD COLUMN `status` INTEGER DEFAULT 0 NOT NULL")
                execSQL("ALTER TABLE `board_draft` ADD COLUMN `due_date` INTEGER")
                execSQL("ALTER TABLE `board_draft` ADD COLUMN `due_seconds` INTEGER")
                execSQL("ALTER TABLE `board_draft` ADD COLUMN `due_timestamp` INTEGER")

                // Existing lists are not archived, because they get 0 here.
                execSQL("ALTER TABLE `board_list` ADD COLUMN `archived` INTEGER DEFAULT 0 NOT NULL")
            }
        }
    }

    private class Migration18To19 : Migration(18, 19) {
        override fun migrate(database: SupportSQLiteDatabase) {
            database.run {
                // Existing instances get 0 for both actual times, and inserts that omit them also
                // get 0.
                execSQL("ALTER TABLE `calendar_event_instance` ADD COLUMN `actual_start_time` INTEGER DEFAULT 0 NOT NULL")
                execSQL("ALTER TABLE `calendar_event_instance` ADD COLUMN `actual_end_time` INTEGER DEFAULT 0 NOT NULL")
            }
        }
    }

    private class Migration19To20 : Migration(19, 20) {
        override fun migrate(database: SupportSQLiteDatabase) {
            database.run {
                // relative_time is the only nullable column of single_reminder. The other columns
                // must be set on every insert.
                execSQL("CREATE TABLE IF NOT EXISTS `single_reminder` (`id` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, `type` INTEGER NOT NULL, `relative_time` TEXT, `created_at` INTEGER NOT NULL, PRIMARY KEY(`id`))")
                execSQL("CREATE TABLE IF NOT EXISTS `draft_reminder` (`reminder_id` TEXT NOT NULL, `draft_id` TEXT NOT NULL, PRIMARY KEY(`reminder_id`, `draft_id`))")
                // The unique index repeats draft_reminder's primary key pair. 28→29 drops both the
                // table and this index.
                execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_draft_reminder_reminder_id_draft_id` ON `draft_reminder` (`reminder_id`, `draft_id`)")
            }
        }
    }

    private class Migration20To21 : Migration(20, 21) {
        override fun migrate(database: SupportSQLiteDatabase) {
            database.run {
                // end_timestamp is nullable, so existing reminders have none.
                execSQL("ALTER TABLE `reminder` ADD COLUMN `end_timestamp` INTEGER")
            }
        }
    }

    private class Migration21To22 : Migration(21, 22) {
        override fun migrate(database: SupportSQLiteDatabase) {
            database.run {
                // rtask_id is nullable and starts null for every note. rtask_excluded starts at 0.
                execSQL("ALTER TABLE `note` ADD COLUMN `rtask_id` TEXT")
                execSQL("ALTER TABLE `note` ADD COLUMN `rtask_excluded` INTEGER DEFAULT 0 NOT NULL")
                // Create repeating_task table
                execSQL("CREATE TABLE IF NOT EXISTS `repeating_task` (`id` TEXT NOT NULL, `title` TEXT NOT NULL, `description` TEXT NOT NULL, `repeat_mode` TEXT NOT NULL, `start_timestamp` INTEGER NOT NULL, `end_timestamp` INTEGER, `time` INTEGER NOT NULL, `metadata` TEXT NOT NULL, `priority` INTEGER NOT NULL, `enabled` INTEGER NOT NULL, `last_created` INTEGER, `created_at` INTEGER NOT NULL, `updated_at` INTEGER NOT NULL, `is_deleted` INTEGER NOT NULL, PRIMARY KEY(`id`))")

                // Create repeating_task_reminder_pattern table
                execSQL("CREATE TABLE IF NOT EXISTS `repeating_task_reminder_pattern` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `rtask_id` TEXT NOT NULL, `pattern` TEXT NOT NULL)")
                // The pattern table's id autoincrements and rtask_id is only indexed, not unique,
                // so one repeating task can have many pattern rows. It ties to the task by
                // rtask_id alone, with no foreign key.
                execSQL("CREATE INDEX IF NOT EXISTS `index_repeating_task_reminder_pattern_rtask_id` ON `repeating_task_reminder_pattern` (`rtask_id`)")

                // Create rtask_instance_mapping table
                execSQL("CREATE TABLE IF NOT EXISTS `rtask_instance_mapping` (`rtask_id` TEXT NOT NULL, `instance_id` TEXT NOT NULL, `original_timestamp` INTEGER NOT NULL, PRIMARY KEY(`rtask_id`, `instance_id`))")
                // The unique index covers the same pair as the primary key, so each (rtask_id,
                // instance_id) appears at most once.
                execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_rtask_instance_mapping_rtask_id_instance_id` ON `rtask_instance_mapping` (`rtask_id`, `instance_id`)")

                // Create repeating_task_tag junction table
                execSQL("CREATE TABLE IF NOT EXISTS `repeating_task_tag` (`tag_id` TEXT NOT NULL, `rtask_id` TEXT NOT NULL, PRIMARY KEY(`tag_id`, `rtask_id`), FOREIGN KEY(`tag_id`) REFERENCES `tag`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION , FOREIGN KEY(`rtask_id`) REFERENCES `repeating_task`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION )")
                // repeating_task_tag has foreign keys to tag and repeating_task. 29→30 renames it
                // to RepeatingTaskTags.
                execSQL("CREATE INDEX IF NOT EXISTS `index_repeating_task_tag_rtask_id` ON `repeating_task_tag` (`rtask_id`)")

                // Create repeating_task_checklist junction table
                execSQL("CREATE TABLE IF NOT EXISTS `repeating_task_checklist` (`checklist_id` TEXT NOT NULL, `rtask_id` TEXT NOT NULL, PRIMARY KEY(`checklist_id`, `rtask_id`), FOREIGN KEY(`checklist_id`) REFERENCES `checklist`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION , FOREIGN KEY(`rtask_id`) REFERENCES `repeating_task`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION )")
                execSQL("CREATE INDEX IF NOT EXISTS `index_repeating_task_checklist_rtask_id` ON `repeating_task_checklist` (`rtask_id`)")
            }
        }
    }

    /**
     * Recreates calendar_event_instance_status with an autoincrement id
     * and an event_starts_at column.
     */
    private class Migration22To23 : Migration(22, 23) {
        /**
         * The table is dropped together with its rows, and the new one starts empty. Its
         * autoincrement id lets one instance hold several status rows, each with its own
         * event_starts_at.
         */
        override fun migrate(database: SupportSQLiteDatabase) {
            database.run {
                // Drop old table and recreate with new schema
                execSQL("DROP INDEX IF EXISTS `index_calendar_event_instance_status_instance_id`")
                execSQL("DROP INDEX IF EXISTS `index_calendar_event_instance_status_event_id`")
                execSQL("DROP INDEX IF EXISTS `index_calendar_event_instance_status_calendar_id`")
                // There is no IF EXISTS here, so this step expects the table that 16→17 created
                // and fails if it is missing.
                execSQL("DROP TABLE `calendar_event_instance_status`")

                // event_starts_at is NOT NULL with no default, so every insert must supply it.
                execSQL("CREATE TABLE IF NOT EXISTS `calendar_event_instance_status` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `instance_id` INTEGER NOT NULL, `event_id` INTEGER NOT NULL, `calendar_id` INTEGER NOT NULL, `status` INTEGER NOT NULL, `event_starts_at` INTEGER NOT NULL, `updated_at` INTEGER NOT NULL)")
                execSQL("CREATE INDEX IF NOT EXISTS `index_calendar_event_instance_status_instance_id` ON `calendar_event_instance_status` (`instance_id`)")
                execSQL("CREATE INDEX IF NOT EXISTS `index_calendar_event_instance_status_event_id` ON `calendar_event_instance_status` (`event_id`)")
                execSQL("CREATE INDEX IF NOT EXISTS `index_calendar_event_instance_status_calendar_id` ON `calendar_event_instance_status` (`calendar_id`)")
            }
        }
    }

    /**
     * Rebuilds the `note` table with start_date / start_time, a nullable timestamp,
     * floating_timezone and completed_at, copying over all notes that are not deleted.
     * Also creates `board_list_note` and adds completed_at to `checklist_item`.
     */
    private class Migration23To24 : Migration(23, 24) {
        /**
         * Builds note_new and reads every non-deleted note through a cursor into a list of
         * ContentValues. Those values are inserted into note_new, and then note is dropped and
         * note_new takes its name. Notes with is_deleted 1 are never read, so they are gone after
         * this step.
         */
        override fun migrate(database: SupportSQLiteDatabase) {
            database.run {
                execSQL("PRAGMA foreign_keys = FALSE")

                // timestamp becomes nullable and start_date and start_time are new.
                // floating_timezone is NOT NULL with no default, so each insert must set it, which
                // the loop does with 0.
                execSQL("CREATE TABLE IF NOT EXISTS `note_new` (`id` TEXT NOT NULL, `title` TEXT NOT NULL, `description` TEXT NOT NULL, `start_date` INTEGER, `start_time` INTEGER, `timestamp` INTEGER, `floating_timezone` INTEGER NOT NULL, `created_at` INTEGER NOT NULL, `updated_at` INTEGER NOT NULL, `completed_at` INTEGER, `note_type` INTEGER NOT NULL, `task_status` INTEGER NOT NULL, `priority` INTEGER NOT NULL, `auto_generated` INTEGER NOT NULL, `rtask_id` TEXT, `rtask_excluded` INTEGER NOT NULL, `is_deleted` INTEGER NOT NULL, PRIMARY KEY(`id`))")

                val cursor = database.query("SELECT * from note where is_deleted = 0")
                val values = mutableListOf<ContentValues>()

                cursor.use {
                    // On an empty note table, moveToFirst returns false and values stays empty.
                    // note_new then gets no rows, but the swap below still runs.
                    if (it.moveToFirst()) {
                        // Both column indices are looked up once, before the loop. rtask_id has
                        // existed since 21→22.
                        val rTaskIdIndex = it.getColumnIndex("rtask_id")
                        val timestampIdIndex = it.getColumnIndex("timestamp")
                        do {
                            val value = ContentValues().apply {
                                // Each name is handed together with the cursor to putStringColumn,
                                // and the non-null integer columns go to putIntColumn.
                                // getAsInteger below reads note_type, task_status and updated_at
                                // back out of these same values.
                                listOf("id", "title", "description").forEach { columnName ->
                                    putStringColumn(it, columnName)
                                }
                                listOf(
                                    "created_at",
                                    "updated_at",
                                    "note_type",
                                    "task_status",
                                    "priority",
                                    "auto_generated",
                                    "rtask_excluded",
                                    "is_deleted",
                                ).forEach { columnName ->
                                    putIntColumn(it, columnName)
                                }

                                // rtask_id is nullable, we need extra null check
                                val rTaskId = it.getStringOrNull(rTaskIdIndex)
                                // rtask_id is set to null explicitly, so every row has all the
                                // keys that insert writes.
                                if (rTaskId != null) {
                                    put("rtask_id", rTaskId)
                                } else {
                                    putNull("rtask_id")
                                }

                                val noteType = getAsInteger("note_type")
                                val taskStatus = getAsInteger("task_status")
                                val isTask = noteType == 1 // 1 for task
                                val isCompleted = taskStatus == 1 // 1 for completed


                                // A note with note_type 1, task_status 1 and updated_at 5000 gets
                                // completed_at 5000. If either value is anything other than 1,
                                // completed_at is null.
                                if (isTask && isCompleted) {
                                    put("completed_at", getAsInteger("updated_at"))
                                } else {
                                    putNull("completed_at")
                                }

                                // The stored seconds are read as an Int and then widened. A null
                                // timestamp leaves all three date columns null.
                                val longVal = it.getIntOrNull(timestampIdIndex)?.toLong()
                                // Every migrated note gets floating_timezone 0, whether or not it
                                // has a timestamp.
                                put("floating_timezone", 0)
                                if (longVal == null) {
                                    putNull("start_date")
                                    putNull("start_time")
                                    putNull("timestamp")
                                }else {
                                    // longVal is epoch seconds
                                    val dt = ZonedDateTime.now(ZoneId.systemDefault())
                                        .with(ChronoField.INSTANT_SECONDS, longVal)
                                        .withNano(0)
                                    // dt is the instant longVal seen in the device's default zone.
                                    // now() supplies only the zone, and with(INSTANT_SECONDS)
                                    // replaces the instant but keeps now()'s nanoseconds, which
                                    // withNano(0) clears. In a UTC+2 zone, 90000 seconds falls on
                                    // local day 1 at 03:00, so start_date is 1 and start_time is
                                    // 10800. In UTC the same value gives 1 and 3600.
                                    put("start_date", dt.toLocalDate().toEpochDay())
                                    put("start_time", dt.toLocalTime().toSecondOfDay())
                                    // The original epoch seconds are kept unchanged alongside the
                                    // split date and time.
                                    put("timestamp", longVal)
                                }
                            }
                            values.add(value)
                        } while (it.moveToNext())
                    }
                }

                // The rows are inserted only after use has closed the cursor. ContentValues are
                // matched by key, so the column order of note_new does not matter here, unlike the
                // positional SELECT inserts in 10→11.
                for (value in values) {
                    insert("note_new", 0, value)
                }
                /////// Delete old tables and use the new one as the actually one
                execSQL("DROP TABLE note")
                // Other tables' foreign keys name note as text, so after this rename they point at
                // the rebuilt table.
                execSQL("ALTER TABLE note_new RENAME TO note")
                // Foreign keys are switched back on before the rest of the schema changes in this
                // step.
                execSQL("PRAGMA foreign_keys = TRUE")
                /////// Create `board_list_note` table.
                execSQL("CREATE TABLE IF NOT EXISTS `board_list_note` (`note_id` TEXT NOT NULL, `board_list_id` TEXT NOT NULL, `list_order` REAL NOT NULL, PRIMARY KEY(`board_list_id`, `note_id`))")
                // board_list_note is keyed by (board_list_id, note_id). That key already serves
                // lookups by list, and this index covers lookups by note. list_order is REAL here,
                // not INTEGER.
                execSQL("CREATE INDEX IF NOT EXISTS `index_board_list_note_note_id` ON `board_list_note` (`note_id`)")
                execSQL("CREATE INDEX IF NOT EXISTS `index_board_list_note_board_list_id` ON `board_list_note` (`board_list_id`)")
                //////// Migrate `checklist_item` table.
                execSQL("ALTER TABLE `checklist_item` ADD COLUMN `completed_at` INTEGER")
            }
        }
    }

    /**
     * Add access and availability columns to calendar_event_instance table
     */
    private class Migration24To25 : Migration(24, 25) {
        override fun migrate(database: SupportSQLiteDatabase) {
            database.run {
                // Add access column to calendar_event_instance
                execSQL("ALTER TABLE `calendar_event_instance` ADD COLUMN `access` INTEGER")

                // Add availability column to calendar_event_instance
                execSQL("ALTER TABLE `calendar_event_instance` ADD COLUMN `availability` INTEGER")
            }
        }
    }

    /**
     * Drops the `_legacy` tables and indices left by the 10 to 11 migration,
     * drops `user_reminder` and adds server_id / synced_at columns.
     */
    private class Migration25To26 : Migration(25, 26) {
        /**
         * Drops the leftovers of 10→11, drops user_reminder, and then adds nullable server_id and
         * synced_at columns to nine tables, plus skip_sync to reminder.
         */
        override fun migrate(database: SupportSQLiteDatabase) {
            database.run {
                execSQL("PRAGMA foreign_keys = FALSE")

                // These are the nine tables that 10→11 renamed and the three tag copies it made. A
                // database created at version 11 or later never had them, and IF EXISTS keeps the
                // drops harmless there.
                val legacyTableNames = listOf(
                    "note_legacy",
                    "tag_legacy",
                    "bookmark_legacy",
                    "reminder_legacy",
                    "user_reminder_legacy",
                    "note_reminder_legacy",
                    "board_list_legacy",
                    "board_draft_legacy",
                    "board_draft_note_legacy",

                    "note_tag_legacy",
                    "bookmark_tag_legacy",
                    "board_draft_tag_legacy",
                )
                // These names are the ones 10→11 built from the three copy tables.
                val legacyIndexNames = listOf(
                    "index_note_tag_legacy_note_id",
                    "index_bookmark_tag_legacy_bookmark_id",
                    "index_board_draft_tag_legacy_draft_id",
                )

                // The indices are dropped before their tables. Dropping the tables would remove
                // them too, so either order leaves none behind.
                legacyIndexNames.forEach { table ->
                    val sql = "DROP INDEX IF EXISTS $table;"
                    execSQL(sql)
                }

                legacyTableNames.forEach { table ->
                    val sql = "DROP TABLE IF EXISTS $table;"
                    execSQL(sql)
                }

                execSQL("PRAGMA foreign_keys = TRUE")

                // user_reminder is dropped with its rows. No table created in this file declares a
                // foreign key to it.
                execSQL("DROP TABLE IF EXISTS `user_reminder`")

                // tag table
                execSQL("ALTER TABLE `tag` ADD COLUMN `server_id` INTEGER")
                // Each synced table gets a nullable INTEGER server_id and a REAL synced_at, both
                // null for existing rows. Every other time column in this file is INTEGER.
                execSQL("ALTER TABLE `tag` ADD COLUMN `synced_at` REAL")

                // note table
                execSQL("ALTER TABLE `note` ADD COLUMN `server_id` INTEGER")
                execSQL("ALTER TABLE `note` ADD COLUMN `synced_at` REAL")

                // checklist table
                execSQL("ALTER TABLE `checklist` ADD COLUMN `server_id` INTEGER")
                execSQL("ALTER TABLE `checklist` ADD COLUMN `synced_at` REAL")

                // checklist_item table
                execSQL("ALTER TABLE `checklist_item` ADD COLUMN `server_id` INTEGER")
                execSQL("ALTER TABLE `checklist_item` ADD COLUMN `synced_at` REAL")

                // board_list table
                execSQL("ALTER TABLE `board_list` ADD COLUMN `server_id` INTEGER")
                execSQL("ALTER TABLE `board_list` ADD COLUMN `synced_at` REAL")

                // board_draft table
                execSQL("ALTER TABLE `board_draft` ADD COLUMN `server_id` INTEGER")
                execSQL("ALTER TABLE `board_draft` ADD COLUMN `synced_at` REAL")

                // bookmark table
                execSQL("ALTER TABLE `bookmark` ADD COLUMN `server_id` INTEGER")
                execSQL("ALTER TABLE `bookmark` ADD COLUMN `synced_at` REAL")

                // reminder table
                execSQL("ALTER TABLE `reminder` ADD COLUMN `server_id` INTEGER")
                execSQL("ALTER TABLE `reminder` ADD COLUMN `synced_at` REAL")

                // repeating_task table
                execSQL("ALTER TABLE `repeating_task` ADD COLUMN `server_id` INTEGER")
                execSQL("ALTER TABLE `repeating_task` ADD COLUMN `synced_at` REAL")

                // reminder gets skip_sync with default 0, as user_reminder did in 11→12.
                execSQL("ALTER TABLE `reminder` ADD COLUMN `skip_sync` INTEGER DEFAULT 0 NOT NULL")

            }
        }
    }

    private class Migration26To27 : Migration(26, 27) {
        override fun migrate(database: SupportSQLiteDatabase) {
            database.run {
                // color is nullable and starts null for existing lists.
                execSQL("ALTER TABLE `board_list` ADD COLUMN `color` TEXT")
                // Every existing list gets board_order 16384, so they all tie until new values are
                // written. 29→30 renames this column to list_order.
                execSQL("ALTER TABLE `board_list` ADD COLUMN `board_order` REAL DEFAULT 16384 NOT NULL")
            }
        }
    }

    /**
     * Creates the board_list_rtask table
     */
    private class Migration27To28 : Migration(27, 28) {
        /**
         * board_list_rtask pairs lists with repeating tasks under the primary key (board_list_id,
         * rtask_id), with no foreign keys. Both columns also get their own index.
         */
        override fun migrate(db: SupportSQLiteDatabase) {
            db.apply {
                execSQL("CREATE TABLE IF NOT EXISTS `board_list_rtask` (`rtask_id` TEXT NOT NULL, `board_list_id` TEXT NOT NULL, PRIMARY KEY(`board_list_id`, `rtask_id`))")
                execSQL("CREATE INDEX IF NOT EXISTS `index_board_list_rtask_rtask_id` ON `board_list_rtask` (`rtask_id`)")
                execSQL("CREATE INDEX IF NOT EXISTS `index_board_list_rtask_board_list_id` ON `board_list_rtask` (`board_list_id`)")
            }
        }
    }

    private class Migration28To29 : Migration(28, 29) {
        /**
         * Drops the board_draft table with its four junctions, plus bookmark_timestamp and
         * bookmark_note, together with their indices.
         */
        override fun migrate(db: SupportSQLiteDatabase) {

            db.apply {
                execSQL("PRAGMA foreign_keys = FALSE")

                // Dropping the tables below would remove these indices as well. IF EXISTS lets a
                // name that is already gone pass without error.
                listOf(
                    "index_board_draft_tag_draft_id",
                    "index_board_draft_note_note_id",
                    "index_board_draft_note_draft_id",
                    "index_draft_reminder_reminder_id_draft_id",
                    "index_board_draft_checklist_draft_id"
                ).forEach { table ->
                    val sql = "DROP INDEX IF EXISTS $table ;"
                    execSQL(sql)
                }


                // board_draft comes last in this list, so it is dropped after the junction tables
                // whose foreign keys name it.
                listOf(
                    "bookmark_timestamp",
                    "bookmark_note",
                    "board_draft_checklist",
                    "draft_reminder",
                    "board_draft_note",
                    "board_draft_tag",
                    "board_draft",
                ).forEach { table ->
                    val sql = "DROP TABLE IF EXISTS $table ;"
                    execSQL(sql)
                }
                execSQL("PRAGMA foreign_keys = TRUE")
            }
        }
    }

    /**
     * Joins the tables and columns that the DAOs and entities name to the ones built above:
     * `tag` becomes `tags` (with type and sortorder), `reminder_tag` and `repeating_task_tag`
     * become `ReminderTags` and `RepeatingTaskTags`, board_list's `board_order` becomes
     * `list_order`, and tag_timestamp gets its foreign key and indices.
     */
    private class Migration29To30 : Migration(29, 30) {
        override fun migrate(db: SupportSQLiteDatabase) {
            db.apply {
                // With the legacy behaviour off, renaming a table also renames it in the foreign
                // keys of the tables that reference it.
                execSQL("PRAGMA legacy_alter_table = OFF")
                // The table's rows, ids and columns stay as they are, and only its name changes.
                // note_tag, bookmark_tag and the two junctions renamed below now refer to tags.
                execSQL("ALTER TABLE `tag` RENAME TO `tags`")
                // Every existing tag gets type 0 and sortorder 0.
                execSQL("ALTER TABLE `tags` ADD COLUMN `type` INTEGER NOT NULL DEFAULT 0")
                execSQL("ALTER TABLE `tags` ADD COLUMN `sortorder` INTEGER NOT NULL DEFAULT 0")
                // This rename runs after the tag rename, so its foreign key already names tags.
                execSQL("ALTER TABLE `reminder_tag` RENAME TO `ReminderTags`")
                execSQL("ALTER TABLE `repeating_task_tag` RENAME TO `RepeatingTaskTags`")
                // RENAME COLUMN keeps the values, so a list's board_order, such as the 16384 from
                // 26→27, becomes its list_order.
                execSQL("ALTER TABLE `board_list` RENAME COLUMN `board_order` TO `list_order`")
                execSQL("CREATE INDEX IF NOT EXISTS `noref_index_list_list_id` ON `board_list` (`board_id`)")
                // This indexes board_list_note by its REAL list_order column, which is separate
                // from board_list's list_order just renamed.
                execSQL("CREATE INDEX IF NOT EXISTS `noref_index_list_note_order` ON `board_list_note` (`list_order`)")
                // Repeated rows and rows of tags that no longer exist are not copied.
                execSQL("CREATE TABLE IF NOT EXISTS `tag_timestamp_new` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `tag_id` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, FOREIGN KEY(`tag_id`) REFERENCES `tags`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
                // This unique (tag_id, timestamp) pair is what lets OR IGNORE in the copy below
                // drop repeated rows.
                execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_tag_timestamp_tag_id_timestamp` ON `tag_timestamp_new` (`tag_id`, `timestamp`)")
                execSQL("CREATE INDEX IF NOT EXISTS `index_tag_timestamp_tag_id` ON `tag_timestamp_new` (`tag_id`)")
                // SELECT * inserts by position, so tag_timestamp's columns must stay id, tag_id,
                // timestamp as 10→11 created them, and ids are kept. Take rows (1,'a',100),
                // (2,'a',100) and (3,'z',50), with no tag 'z': only one of the first two survives,
                // and the WHERE clause filters out the third.
                execSQL("INSERT OR IGNORE INTO `tag_timestamp_new` SELECT * FROM `tag_timestamp` WHERE tag_id IN (SELECT id FROM `tags`)")
                execSQL("DROP TABLE `tag_timestamp`")
                // The new table takes the old name. Its indices were created with their final
                // names, index_tag_timestamp_*, so they need no rename.
                execSQL("ALTER TABLE `tag_timestamp_new` RENAME TO `tag_timestamp`")
            }
        }
    }
}
