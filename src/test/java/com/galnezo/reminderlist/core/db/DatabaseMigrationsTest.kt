/*
 * Checks the upgrade from a version 1 database file to the current schema, with the file opened
 * through ReflogDb.open as the app opens it. The test writes the file with plain SQLiteDatabase
 * before Room sees it, so Room finds version 1 and must run each migration. close() releases the
 * Room database after each test.
 */
package com.galnezo.reminderlist.core.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.threeten.bp.Instant
import org.threeten.bp.ZoneId

@RunWith(RobolectricTestRunner::class)
class DatabaseMigrationsTest {

    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * Null until the test opens the database; close() then does nothing.
     */
    private var db: ReflogDb? = null

    @After
    fun close() {
        db?.close()
    }

    /**
     * A version 1 file (only the note table, as 10 to 11 reads it back) is opened the way the app
     * opens its database: every migration runs, Room checks the result against the entities, and
     * the note written at version 1 is still there.
     */
    @Test
    fun upgradesFromVersionOneAndKeepsTheNotes() = runBlocking {
        val file = context.getDatabasePath(ReflogDb.DATABASE_NAME)
        file.parentFile!!.mkdirs()
        val timestamp = 1_700_000_000L
        SQLiteDatabase.openOrCreateDatabase(file, null).use { v1 ->
            v1.execSQL("CREATE TABLE `note` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT NOT NULL, `description` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, `created_at` INTEGER NOT NULL, `updated_at` INTEGER NOT NULL)")
            v1.execSQL("INSERT INTO `note` (`title`, `description`, `timestamp`, `created_at`, `updated_at`) VALUES ('Water the plants', 'twice a week', $timestamp, 1600000000, 1600000500)")
            // The version is written into the file's header, and it is what tells Room which
            // migrations to run.
            v1.version = 1
        }

        db = ReflogDb.open(context)
        // The id is the string "1", the AUTOINCREMENT id of the only row that was inserted.
        val note = withContext(Dispatchers.IO) { db!!.noteDao().findById("1") }

        assertNotNull(note)
        assertEquals("Water the plants", note!!.title)
        assertEquals("twice a week", note.description)
        assertEquals(timestamp, note.timestamp)
        assertEquals(1600000500L, note.updatedAt)
        // The migration derives startDate (epoch day) and startTime (second of day) from the
        // timestamp in the system zone; the expected values use that same zone, so the test holds
        // in any zone.
        val start = Instant.ofEpochSecond(timestamp).atZone(ZoneId.systemDefault())
        assertEquals(start.toLocalDate().toEpochDay(), note.startDate)
        assertEquals(start.toLocalTime().toSecondOfDay(), note.startTime)
        // 30 is the schema version the migrations are expected to reach.
        assertEquals(30, withContext(Dispatchers.IO) { db!!.openHelper.readableDatabase.version })
    }
}
