/*
 * Exercises the note, board, tag and checklist repositories, and the tag DAO once directly, on the
 * database that the program shares across the whole run. The helpers build entities with empty ids
 * so that the repositories assign real ones. Tests then compare only the ids they created,
 * filtering out rows that other tests left behind. Counts are read once before the test's own
 * inserts and checked as differences for the same reason.
 */
package com.galnezo.reminderlist.core.db.repository

import com.galnezo.reminderlist.ReflogApp
import com.galnezo.reminderlist.core.db.entity.ChecklistMetadata
import com.galnezo.reminderlist.core.db.entity.Tag
import com.galnezo.reminderlist.core.db.entity.mini
import com.galnezo.reminderlist.data.model.priority.Priority
import com.galnezo.reminderlist.features.board.BoardList2
import com.galnezo.reminderlist.features.board.ItemOrderer
import com.galnezo.reminderlist.features.board.ListSortOrder
import com.galnezo.reminderlist.features.board.Timestamp
import com.galnezo.reminderlist.features.checklist.Checklist
import com.galnezo.reminderlist.features.checklist.ChecklistItem
import com.galnezo.reminderlist.features.note.Note
import com.galnezo.reminderlist.features.note.Note2
import com.galnezo.reminderlist.features.note.NoteBoardList
import com.galnezo.reminderlist.features.note.NoteKind
import com.galnezo.reminderlist.features.note.NoteStatus
import com.galnezo.reminderlist.features.note.NoteType
import com.galnezo.reminderlist.features.timeline.startOfDayEpoch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import com.galnezo.reminderlist.TestReflogApp
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalTime
import org.threeten.bp.ZonedDateTime

/**
 * The repositories as the program reaches them (getInstance(), on the database that
 * DatabaseProvider opens). The database lives for the whole run, so every test makes its own rows
 * and looks only at them.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestReflogApp::class)
class DataRepositoriesTest {

    /**
     * Getters, so each use calls getInstance again instead of holding one instance in the test.
     */
    private val notes get() = DbNoteRepository.getInstance()
    private val boards get() = DbBoardRepository.getInstance()
    private val tags get() = DbTagRepository.getInstance()
    private val checklists get() = DbChecklistRepository.getInstance()

    /**
     * Builds an unsaved note; completedAt is set to now only for DONE, and the before-query in the
     * timeline test relies on that.
     */
    private fun note(
        title: String,
        timestamp: Timestamp? = null,
        type: NoteType = NoteType.TASK,
        status: NoteStatus = NoteStatus.PENDING,
        list: NoteBoardList? = null,
    ): Note2 = Note(
        id = "",
        title = title,
        description = "",
        timestamp = timestamp,
        completedAt = if (status == NoteStatus.DONE) ZonedDateTime.now() else null,
        type = type,
        taskStatus = status,
        priority = Priority.UNPRIORITZED,
        list = list,
        generatedBy = NoteKind.USER,
        deleted = false,
    )

    /**
     * A Timestamp on the hour, with minutes at zero.
     */
    private fun at(date: LocalDate, hour: Int) = Timestamp.of(date, LocalTime.of(hour, 0))

    /**
     * A manual-sort list on board "board"; order is the position that loadAllLists sorts by.
     */
    private fun list(title: String, order: Float): BoardList2 =
        BoardList2(id = "", boardId = "board", title = title, sortMode = ListSortOrder.MANUAL, order = order)

    @Test
    fun noteWithListTagsAndChecklistIsSavedAndReadBack() = runBlocking {
        val now = ZonedDateTime.now().toEpochSecond()
        val home = tags.createOrUpdateTag(Tag(id = "", name = "Home", createdAt = now, updatedAt = now))
        val errands = boards.createOrUpdateList(list("Errands", 1f))
        val checklist = checklists.createOrUpdateEntity(Checklist(id = "", title = "To buy", deleted = false))
        checklists.createOrUpdate(ChecklistItem(id = "", listId = checklist.id, title = "Milk", completed = true, order = 0, deleted = false))
        // Two items, one of them completed, which is why the loaded metadata below reads (id, 2,
        // 1).
        checklists.createOrUpdate(ChecklistItem(id = "", listId = checklist.id, title = "Bread", completed = false, order = 1, deleted = false))
        val day = LocalDate.of(2031, 5, 6)

        // The metadata passes 0 and 0 as counts; loading must count the stored items itself rather
        // than echo these back.
        val saved = notes.createOrUpdateNote(
            note("Shopping", at(day, 9), list = NoteBoardList(errands.id, 3f))
                .copy(priority = Priority.HIGH, checklist = ChecklistMetadata(checklist.id, 0, 0)),
            newTags = setOf(home.mini()),
            removedTags = emptySet(),
        )
        val loaded = notes.loadNote(saved.id)

        assertNotNull(loaded)
        assertEquals("Shopping", loaded!!.title)
        assertEquals(Priority.HIGH, loaded.priority)
        assertEquals(NoteType.TASK, loaded.type)
        assertEquals(day, loaded.timestamp!!.date)
        assertEquals(LocalTime.of(9, 0), loaded.timestamp!!.time)
        assertEquals(setOf(home.mini()), loaded.tags)
        assertEquals(ChecklistMetadata(checklist.id, 2, 1), loaded.checklist)
        assertEquals(NoteBoardList(errands.id, 3f), loaded.list)
        // A note placed on a list must show up among that list's drafts.
        assertEquals(listOf(saved.id), boards.loadDrafts(errands.id).map { it.id })

        // the same note comes back the same way through the list queries
        val inRange = notes.loadNotes(
            NoteQueryParams.TimedQueryParams.TimestampRangeParams(day.startOfDayEpoch(), day.plusDays(1).startOfDayEpoch(), false, false)
        ).single { it.id == saved.id }
        // The range query and loadNote must map rows into equal objects, tags, checklist and list
        // included.
        assertEquals(loaded, inRange)
    }

    @Test
    fun timelineRangeKeepsItsDaysAndAfterSortsNearestFirst() = runBlocking {
        val day = LocalDate.of(2032, 3, 10)
        val before = notes.createNote(note("before", at(day.minusDays(1), 23)), emptySet())
        val morning = notes.createNote(note("morning", at(day, 8)), emptySet())
        val evening = notes.createNote(note("evening", at(day, 20), type = NoteType.LOG), emptySet())
        val next = notes.createNote(note("next", at(day.plusDays(1), 7)), emptySet())
        val done = notes.createNote(note("done", at(day, 12), status = NoteStatus.DONE), emptySet())
        val start = day.startOfDayEpoch()
        // The end is one second before the next day starts, so the range covers only this day;
        // "next" at 07:00 falls outside it.
        val end = day.plusDays(1).startOfDayEpoch() - 1
        val range = NoteQueryParams.TimedQueryParams.TimestampRangeParams(start, end, false, false)

        // With both flags false the range keeps the log and the done task.
        assertEquals(setOf(morning.id, evening.id, done.id), notes.loadNotes(range).map { it.id }.toSet())
        assertEquals(3, notes.countNotes(range))
        val pendingTasks = NoteQueryParams.TimedQueryParams.TimestampRangeParams(start, end, true, true)
        // With both flags set only the pending task "morning" is left; the log and the done task
        // drop out.
        assertEquals(listOf(morning.id), notes.loadNotes(pendingTasks).map { it.id })

        val after = NoteQueryParams.TimedQueryParams.AfterTimestampParams(start, 2, false, false)
        // Nearest first from the start of the day: morning 08:00, then done 12:00. Evening 20:00
        // and next 07:00 the day after are left out, since the query returns two ids.
        assertEquals(listOf(morning.id, done.id), notes.loadNotes(after).map { it.id })
        // pending only: a done note counts as "before" by its completion time, whatever its date
        val beforeStart = NoteQueryParams.TimedQueryParams.BeforeTimestampParams(start, 1, false, true)
        // Only "before" comes back: it is at 23:00 the day before, and "done" counts by its
        // completion time of now.
        assertEquals(listOf(before.id), notes.loadNotes(beforeStart).map { it.id })
        assertFalse(notes.loadNotes(range).any { it.id == next.id })
    }

    @Test
    fun unplannedTasksAreOpenUndatedAndOnNoList() = runBlocking {
        val list = boards.createOrUpdateList(list("Someday", 5f))
        // The count before the inserts; the assertion below checks that exactly one of the five
        // notes adds to it.
        val countsBefore = notes.getTimelineCardCounts()
        val open = notes.createOrUpdateNote(note("unplanned open"), emptySet(), emptySet())
        val done = notes.createOrUpdateNote(note("unplanned done", status = NoteStatus.DONE), emptySet(), emptySet())
        val dated = notes.createOrUpdateNote(note("dated", at(LocalDate.now().plusDays(3), 10)), emptySet(), emptySet())
        val listed = notes.createOrUpdateNote(note("on a list", list = NoteBoardList(list.id, 1f)), emptySet(), emptySet())
        val log = notes.createOrUpdateNote(note("a note", type = NoteType.LOG), emptySet(), emptySet())

        // Open, undated and on no list: each of the other four breaks one of these rules.
        val unplanned = notes.loadNotes(NoteQueryParams.UnplannedTasks(completedTasks = false)).map { it.id }
        assertTrue(open.id in unplanned)
        assertFalse(listOf(done.id, dated.id, listed.id, log.id).any { it in unplanned })
        val completed = notes.loadNotes(NoteQueryParams.UnplannedTasks(completedTasks = true)).map { it.id }
        assertTrue(done.id in completed)
        assertFalse(open.id in completed)
        // Only the open one raises the unplanned count; the done one does not.
        assertEquals(countsBefore.unplanned + 1, notes.getTimelineCardCounts().unplanned)
    }

    @Test
    fun overdueTasksAreOpenTasksOfEarlierDays() = runBlocking {
        val today = LocalDate.now()
        val countsBefore = notes.getTimelineCardCounts()
        // Two days ago and still pending, so it counts as overdue; the done copy of it does not.
        val late = notes.createOrUpdateNote(note("late", at(today.minusDays(2), 9)), emptySet(), emptySet())
        val lateDone = notes.createOrUpdateNote(note("late but done", at(today.minusDays(2), 9), status = NoteStatus.DONE), emptySet(), emptySet())
        // Today at 23:00 goes into remainingToday, not into overdue.
        val todays = notes.createOrUpdateNote(note("today", at(today, 23)), emptySet(), emptySet())

        val counts = notes.getTimelineCardCounts()
        assertEquals(countsBefore.overdue + 1, counts.overdue)
        assertEquals(countsBefore.remainingToday + 1, counts.remainingToday)
        // The bound is the start of today, so today's task is not included.
        val unfinished = notes.loadUnfinishedTasksBefore(today.startOfDayEpoch()).map { it.id }
        assertTrue(late.id in unfinished)
        assertFalse(lateDone.id in unfinished || todays.id in unfinished)

        // Marking the task done must take it off the overdue count.
        notes.updateTaskStatus(late, NoteStatus.DONE)
        assertEquals(countsBefore.overdue, notes.getTimelineCardCounts().overdue)
    }

    @Test
    fun aTagStoredAgainKeepsItsRowIdAndTakesTheNewValues() = runBlocking(Dispatchers.IO) {
        val now = ZonedDateTime.now().toEpochSecond()
        val dao = ReflogApp.getAppDatabase().tagDao()
        val office = Tag(id = "office", name = "Office", createdAt = now, updatedAt = now)

        // Another tag goes in first, so the office row is not the only row and the id has to pick
        // it out.
        dao.getOrInsertTagId(office.copy(id = "home", name = "Home"))
        val rowId = dao.getOrInsertTagId(office)
        // Storing the same id again returns the same row id and overwrites the name.
        assertEquals(rowId, dao.getOrInsertTagId(office.copy(name = "Work")))
        assertEquals("Work", dao.getTagsByRowIds(listOf(rowId)).single().name)
    }

    @Test
    fun boardListsComeInTheirOrder() = runBlocking {
        // Created out of order, so the sorted result can't be the insertion order.
        val third = boards.createOrUpdateList(list("third", 3000f))
        val first = boards.createOrUpdateList(list("first", 1000f))
        val second = boards.createOrUpdateList(list("second", 2000f))
        val mine = setOf(first.id, second.id, third.id)

        assertEquals(listOf(first.id, second.id, third.id), boards.loadAllLists().map { it.id }.filter { it in mine })

        // Moving third to 500 puts it before first at 1000.
        boards.updateListOrders(listOf(ItemOrderer.Order(third.id, 500f)))
        assertEquals(listOf(third.id, first.id, second.id), boards.loadAllLists().map { it.id }.filter { it in mine })

        val a = notes.createOrUpdateNote(note("a", list = NoteBoardList(first.id, 7f)), emptySet(), emptySet())
        val b = notes.createOrUpdateNote(note("b", list = NoteBoardList(first.id, 2f)), emptySet(), emptySet())
        // Drafts come back by their place on the list: b at 2 before a at 7.
        assertEquals(listOf(b.id, a.id), boards.loadDrafts(first.id).map { it.id })
        val order = boards.getBoardListOrder(first.id)
        // first and last are the lowest and highest positions on the list, 2 and 7.
        assertEquals(2f, order.first)
        assertEquals(7f, order.last)
    }
}
