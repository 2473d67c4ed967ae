/*
 * Drives the note editor, the unplanned lists, checklists and templates through the real
 * MainActivity. Each test seeds its rows through the Db*Repository singletons, starts the activity
 * with AppStart, and acts on views it finds by id or by exact shown text. It then checks what the
 * repositories hold afterwards. Every UI helper ends with AppStart.settle(), so the next step sees
 * the screen that the previous action produced. Where a snackbar, tooltip or popup must still be
 * on screen for the next step, settleBriefly is used instead.
 */
package com.galnezo.reminderlist.features.note

import android.app.NotificationManager
import android.app.TimePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.provider.CalendarContract
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.galnezo.reminderlist.AppStart
import com.galnezo.reminderlist.MainActivity
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.TestReflogApp
import com.galnezo.reminderlist.back
import com.galnezo.reminderlist.bookmark.mapping.Bookmark
import com.galnezo.reminderlist.core.ResultBus
import com.galnezo.reminderlist.core.db.entity.ChecklistMetadata
import com.galnezo.reminderlist.core.db.entity.Tag
import com.galnezo.reminderlist.core.db.repository.DbBoardRepository
import com.galnezo.reminderlist.core.db.repository.DbBookmarkRepository
import com.galnezo.reminderlist.core.db.repository.DbChecklistRepository
import com.galnezo.reminderlist.core.db.repository.DbNoteRepository
import com.galnezo.reminderlist.core.db.repository.DbTagRepository
import com.galnezo.reminderlist.data.model.priority.Priority
import com.galnezo.reminderlist.features.board.BoardList2
import com.galnezo.reminderlist.features.board.ListSortOrder
import com.galnezo.reminderlist.features.board.Timestamp
import com.galnezo.reminderlist.features.bookmarks.list.BookmarkListFragment
import com.galnezo.reminderlist.features.checklist.Checklist
import com.galnezo.reminderlist.features.checklist.ChecklistItem
import com.galnezo.reminderlist.features.note.unplanned.UnplannedTasksFragment
import com.galnezo.reminderlist.findShown
import com.galnezo.reminderlist.open
import com.galnezo.reminderlist.openRoot
import com.galnezo.reminderlist.shownTexts
import com.galnezo.reminderlist.topFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalTime
import org.threeten.bp.ZonedDateTime
import java.time.Duration

/**
 * The jobs of the note editor, the unplanned lists, checklists and templates, each driven from the program's start. The database lives for the whole run, so each
 * test makes its own rows and looks only at them. A tall screen keeps every row of a list shown.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestReflogApp::class, qualifiers = "w400dp-h1600dp")
class NoteJobsTest {

    /**
     * A getter rather than a stored value, so each use calls getInstance() again instead of
     * keeping a reference taken when the test class was built.
     */
    private val notes get() = DbNoteRepository.getInstance()

    /**
     * Robolectric never destroys the activities of earlier tests, so their screens keep their
     * ResultBus subscriptions and would take the one-shot results (a saved note's "note added")
     * meant for this test's screens. Each test starts with the empty bus of a fresh process.
     */
    @Before
    fun freshResultBus() {
        // The field is read by reflection, and setAccessible lets the read go through whatever its
        // declared visibility.
        val results = ResultBus::class.java.getDeclaredField("pendingResults").apply { isAccessible = true }
        // Both buses are emptied. The cast assumes the field holds a MutableMap; any other type
        // would throw ClassCastException before the test starts.
        listOf(ResultBus.defaultBus(), ResultBus.timelineBus()).forEach { (results.get(it) as MutableMap<*, *>).clear() }
    }

    @Test
    fun taskFromTheFabKeepsItsDateListPriorityTagChecklistAndReminder() {
        // Epoch seconds, used only as the created and updated times of the seeded tag.
        val now = ZonedDateTime.now().toEpochSecond()
        runBlocking {
            DbTagRepository.getInstance().createOrUpdateTag(Tag(id = "", name = "Home", createdAt = now, updatedAt = now))
            // Seeds the list that the editor's "Select list" dialog is expected to offer.
            DbBoardRepository.getInstance().createOrUpdateList(BoardList2(id = "", boardId = "board", title = "Errands", sortMode = ListSortOrder.MANUAL, order = 1f))
        }
        val activity = AppStart.returningUser()
        // The FAB opens a chooser, and its "Task" entry opens an empty editor.
        activity.click(R.id.fab)
        activity.tap("Task")

        activity.type(R.id.title, "Buy paint")
        activity.tap("Select list")
        // dialogView always reads the latest dialog, so each tap lands on the sheet that the step
        // before it opened.
        dialogView().tap("Errands")
        activity.click(R.id.option_assign_priority)
        dialogView().tap("High priority")
        activity.click(R.id.tags_container)
        dialogView().tap("Home")
        // The tag picker stays open after a tag is chosen; "Done" closes it and applies the
        // choice.
        dialogView().tap("Done")
        activity.tap("Add an item")
        // addItems dismisses the item sheet itself, so the editor is on top again for the save.
        addItems("Brush")
        activity.click(R.id.done_cta)

        // stored() uses single, so this fails if no note or more than one note has this title;
        // titles must be unique across the run because rows outlive each test.
        val note = stored("Buy paint")
        assertNotNull(note.timestamp?.date)
        // The note keeps only the list's id, so the title is checked by loading the list.
        assertEquals("Errands", runBlocking { DbBoardRepository.getInstance().loadList(note.list!!.listId) }?.title)
        assertEquals(Priority.HIGH, note.priority)
        assertEquals(listOf("Home"), note.tags.map { it.name })
        assertEquals(listOf("Brush"), items(note).map { it.title })
        // No step sets a reminder, so this asserts that the editor gives a new dated task one on
        // its own.
        assertNotNull(note.reminder)
    }

    @Test
    fun taskWithoutTitleIsNotSaved() {
        // Counted before the app starts, so rows left by earlier tests do not affect the
        // comparison.
        val before = allNotes().size
        val activity = AppStart.returningUser()
        activity.click(R.id.fab)
        activity.tap("Task")

        activity.click(R.id.done_cta)

        // With an empty title, done still closes the editor, but no row is added.
        assertFalse(activity.topFragment() is NoteFragment)
        assertEquals(before, allNotes().size)
    }

    @Test
    fun templateTurnedIntoTaskFillsTheEditorAndIsSaved() {
        runBlocking {
            DbBookmarkRepository.getInstance().createOrUpdateBookmark(
                Bookmark(id = "", title = "Weekly review", description = "Look back", priority = Priority.HIGH), emptySet(), emptySet()
            )
        }
        val activity = AppStart.returningUser()
        activity.openRoot("settings")
        activity.tap("Templates")
        activity.click(R.id.create_cta)
        dialogView().tap("Task")

        // Picking "Task" on a template opens the editor already filled from it.
        assertEquals("Weekly review", activity.findViewById<EditText>(R.id.title).text.toString())
        activity.click(R.id.done_cta)

        val note = stored("Weekly review")
        assertEquals("Look back", note.description)
        assertEquals(NoteType.TASK, note.type)
        assertEquals(Priority.HIGH, note.priority)
    }

    @Test
    fun saveAndNewStoresOneTaskForEachTitle() {
        // The create_task link opens the editor directly, with no FAB or chooser.
        val activity = AppStart.returningUser(AppStart.linkIntent("taskito://create_task"))

        activity.type(R.id.title, "Water the ferns")
        // A long click on done saves the note and clears the editor for the next one, as the check
        // below shows.
        activity.longClick(R.id.done_cta)
        assertEquals("", activity.findViewById<EditText>(R.id.title).text.toString())
        activity.type(R.id.title, "Water the cactus")
        activity.longClick(R.id.done_cta)
        // A second long click right after a save, with the title now empty, must not store another
        // copy; the counts of exactly one prove both titles were stored once.
        activity.longClick(R.id.done_cta)

        val titles = allNotes().map { it.title }
        assertEquals(1, titles.count { it == "Water the ferns" })
        assertEquals(1, titles.count { it == "Water the cactus" })
    }

    @Test
    fun taskOpenedFromTheUnplannedListIsEdited() {
        // task() rows carry no timestamp, which is why this one appears in the unplanned list.
        val task = task("Fix the gate")
        val activity = AppStart.returningUser()
        activity.openRoot("unplanned_tasks")
        activity.tap("Fix the gate")

        activity.type(R.id.title, "Fix the garden gate")
        activity.click(R.id.done_cta)

        assertEquals("Fix the garden gate", load(task.id)?.title)
    }

    @Test
    fun deleteFromTheOptionsRemovesTheNote() {
        val task = task("Old receipt")
        val activity = AppStart.returningUser()

        // Delete asks first; confirm() presses the dialog's positive button.
        activity.chooseOption(task, "Delete")
        confirm()

        // Deletion only flags the row, so load still returns it and the !! holds.
        assertTrue(load(task.id)!!.deleted)
        assertFalse(activity.topFragment() is NoteFragment)
    }

    @Test
    fun duplicateSavesASecondCopy() {
        val task = task("Renew passport")
        val activity = AppStart.returningUser()

        activity.chooseOption(task, "Duplicate")
        // Duplicate opens the editor on a copy that is stored only when done is clicked.
        activity.click(R.id.done_cta)

        assertEquals(2, allNotes().count { it.title == "Renew passport" })
    }

    @Test
    fun taskConvertedToNoteIsStoredAsNote() {
        val task = task("Poem idea")
        val activity = AppStart.returningUser()

        activity.chooseOption(task, "Convert to note")
        activity.click(R.id.done_cta)

        // NoteType.LOG is the type a converted note is stored with.
        assertEquals(NoteType.LOG, load(task.id)?.type)
    }

    @Test
    fun taskMarkedDoneInTheEditorIsStoredDone() {
        val task = task("Return the drill")
        val activity = AppStart.returningUser()

        activity.chooseOption(task, "Mark as done")
        activity.click(R.id.done_cta)

        assertEquals(NoteStatus.DONE, load(task.id)?.taskStatus)
    }

    @Test
    fun shareSendsTheNoteWithItsChecklist() {
        val checklist = runBlocking {
            // The checklist is created first, and its returned id links the item to it; also()
            // hands the checklist itself back out of runBlocking.
            DbChecklistRepository.getInstance().createOrUpdateEntity(Checklist(id = "", title = "", deleted = false)).also {
                DbChecklistRepository.getInstance().createOrUpdate(
                    ChecklistItem(id = "", listId = it.id, title = "Tent", completed = false, order = 0, deleted = false)
                )
            }
        }
        val task = task("Camping", checklist)
        val activity = AppStart.returningUser()

        activity.chooseOption(task, "Share")

        // The share goes through a chooser, so the text sits in the intent wrapped under
        // EXTRA_INTENT.
        val chooser = shadowOf(activity).nextStartedActivity
        val text = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        // The text is passed as the assertion message, so a failure prints the whole shared text.
        assertTrue(text, text.startsWith("Camping") && text.contains("Tent"))
    }

    @Test
    fun addToCalendarHandsTheNoteToTheCalendarApp() {
        // Dated three days ahead at 20:00, so the calendar intent has a real begin time.
        val task = task("Concert", timestamp = Timestamp.of(LocalDate.now().plusDays(3), LocalTime.of(20, 0)))
        val activity = AppStart.returningUser()

        activity.chooseOption(task, "Add to calendar")

        val event = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_EDIT, event.action)
        assertEquals("Concert", event.getStringExtra(CalendarContract.Events.TITLE))
        // The calendar wants milliseconds: 1_700_000_000 epoch seconds becomes 1_700_000_000_000.
        assertEquals(task.timestamp!!.timestamp!!.toEpochSecond() * 1000, event.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0))
    }

    @Test
    fun pinPostsTheNoteAsNotification() {
        val task = task("Parking level 3")
        val activity = AppStart.returningUser()

        activity.chooseOption(task, "Pin as notification")

        val manager = RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // single fails unless exactly one notification is posted on the pinned_notes channel.
        val pinned = shadowOf(manager).allNotifications.single { it.channelId == "pinned_notes" }
        // "android.title" is the key behind Notification.EXTRA_TITLE.
        assertEquals("Parking level 3", pinned.extras.getString("android.title"))
    }

    @Test
    fun aNewTaskDatedInThePastShowsThePastDateWarning() {
        val activity = AppStart.returningUser()
        // Opens a new-task route dated two days back, with no tap on the date panel.
        activity.open(NoteRoute(timestamp = ZonedDateTime.now().minusDays(2), extra = NoteExtras(type = NoteType.TASK)))

        assertTrue(activity.findViewById<View>(R.id.date_warning).isShown)
    }

    @Test
    fun busyTimeOffersTheNextFreeTime() {
        val tomorrow = LocalDate.now().plusDays(1)
        // The existing 8:00 task tomorrow is what makes the chosen time busy.
        task("Dentist", timestamp = Timestamp.of(tomorrow, LocalTime.of(8, 0)))
        val activity = AppStart.returningUser(AppStart.linkIntent("taskito://create_task"))
        activity.type(R.id.title, "Call mum")

        activity.tap("Date")
        // The date panel is kept in a local because the time picker becomes the latest dialog in
        // the meantime.
        val panel = ShadowDialog.getLatestDialog()
        panel.findViewById<View>(R.id.date_tomorrow).performClick()
        panel.findViewById<View>(R.id.time_container).performClick()
        // Settling lets the time picker dialog appear before it is cast.
        AppStart.settle()
        (ShadowDialog.getLatestDialog() as TimePickerDialog).apply {
            // 8:00 collides with the Dentist task seeded above.
            updateTime(8, 0)
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        panel.findViewById<View>(R.id.done_cta).performClick()
        AppStart.settle()
        activity.findViewById<View>(R.id.conflict_warning_cta).performClick()
        // The suggestion is a short-lived popup, so it is settled only briefly.
        settleBriefly()
        // The suggestion is not a Dialog, so it is taken as the last root view the window manager
        // holds.
        val suggestion = android.view.WindowManagerGlobal.getInstance().windowViews.last()
        suggestion.findViewById<View>(R.id.apply_cta).performClick()
        activity.click(R.id.done_cta)

        // Dentist at 8:00, chosen 8:00, applied suggestion 8:30: the saved task carries the
        // suggested time, not the chosen one.
        assertEquals(Timestamp.of(tomorrow, LocalTime.of(8, 30)), stored("Call mum").timestamp)
    }

    @Test
    fun unplannedTasksAreSortedAlphabetically() {
        listOf("Mop the hall", "Iron shirts", "Knit a scarf").forEach { task(it) }
        val activity = AppStart.returningUser()
        activity.openRoot("unplanned_tasks")

        // The toolbar's "More" has no text, so it is found by its content description.
        activity.clickDescribed("More")
        dialogView().findViewById<View>(R.id.sort_container).performClick()
        AppStart.settle()
        // The label is compared in full, including the double space, because tap matches whole
        // texts only.
        dialogView().tap("Alphabetical  (A to Z)")

        // Only this test's titles are kept, since rows from earlier tests may be shown too.
        val shown = activity.shownTexts().filter { it in listOf("Mop the hall", "Iron shirts", "Knit a scarf") }
        assertEquals(listOf("Iron shirts", "Knit a scarf", "Mop the hall"), shown)
    }

    @Test
    fun checkOnAnUnplannedRowMarksTheTaskDone() {
        val task = task("Oil the hinge")
        val activity = AppStart.returningUser()
        activity.openRoot("unplanned_tasks")

        // row() climbs to the RecyclerView's child, so the check button is the one in this task's
        // row.
        activity.row("Oil the hinge").findViewById<View>(R.id.check).performClick()
        AppStart.settle()

        assertEquals(NoteStatus.DONE, load(task.id)?.taskStatus)
    }

    @Test
    fun swipedUnplannedNoteIsDeletedAndUndoBringsItBack() {
        val note = task("Idea: a bird feeder", type = NoteType.LOG)
        // This link opens the unplanned notes list, where a LOG with no date is shown.
        val activity = AppStart.returningUser(AppStart.linkIntent("taskito://unplanned_notes"))

        // The swipe deletes at once; the check before Undo proves the row was flagged.
        activity.swipeLeft(activity.row("Idea: a bird feeder"))
        assertTrue(load(note.id)!!.deleted)
        activity.tap("Undo")

        assertFalse(load(note.id)!!.deleted)
        assertTrue("Idea: a bird feeder" in activity.shownTexts())
    }

    @Test
    fun addedSnackbarLeadsToWhereTheTaskLives() {
        val activity = AppStart.returningUser()
        activity.click(R.id.fab)
        activity.tap("Task")
        // Removing the date makes the task unplanned, so "Show" should lead to the unplanned list.
        activity.click(R.id.date_remove)
        activity.type(R.id.title, "Sort the photos")

        // This uses a bare performClick and a brief settle so the "added" snackbar with its "Show"
        // action is still shown.
        activity.findViewById<View>(R.id.done_cta).performClick()
        settleBriefly()
        activity.tap("Show")

        assertTrue(activity.topFragment() is UnplannedTasksFragment)
        assertTrue("Sort the photos" in activity.shownTexts())
    }

    @Test
    fun checklistItemsAreAddedCheckedRenamedAndDeleted() {
        val task = task("Packing")
        val activity = AppStart.returningUser()
        // Opens the existing task in the editor by id.
        activity.open(NoteRoute(noteId = task.id))

        activity.tap("Add an item")
        addItems("Socks", "Shirt", "Hat")
        activity.row("Socks").findViewById<View>(R.id.checkbox).performClick()
        AppStart.settle()
        // Tapping an item's text opens its rename dialog.
        activity.tap("Shirt")
        ShadowDialog.getLatestDialog().apply {
            findViewById<EditText>(R.id.title).setText("Shirts")
            findViewById<View>(R.id.save_cta).performClick()
        }
        AppStart.settle()
        // The row is looked up by its text, so "Hat" must still be shown, unchanged, at this
        // point.
        activity.row("Hat").findViewById<View>(R.id.delete_cta).performClick()
        AppStart.settle()
        activity.click(R.id.done_cta)

        // Expected outcome: Socks checked, Shirt renamed and still unchecked, Hat gone. The order
        // of the list is part of the check.
        assertEquals(listOf("Socks" to true, "Shirts" to false), items(load(task.id)!!).map { it.title to it.completed })
    }

    @Test
    fun templatesAreListedAndSearched() {
        listOf("Packing list", "Meal plan").forEach {
            runBlocking {
                DbBookmarkRepository.getInstance().createOrUpdateBookmark(Bookmark(id = "", title = it, description = "", priority = Priority.LOW), emptySet(), emptySet())
            }
        }
        val activity = AppStart.returningUser()
        activity.openRoot("settings")
        activity.tap("Templates")
        assertTrue(activity.shownTexts().containsAll(listOf("Packing list", "Meal plan")))

        // Lowercase "meal" must match "Meal plan" and hide "Packing list".
        activity.type(R.id.search_query, "meal")

        assertTrue("Meal plan" in activity.shownTexts())
        assertFalse("Packing list" in activity.shownTexts())
    }

    @Test
    fun templateIsCreatedAndEdited() {
        val activity = AppStart.returningUser()
        activity.openRoot("settings")
        activity.tap("Templates")

        // The FAB on the templates list opens an empty template editor.
        activity.click(R.id.fab)
        activity.type(R.id.title, "Car wash")
        activity.click(R.id.done_cta)
        // The saved template is reopened by tapping its row in the list.
        activity.tap("Car wash")
        activity.type(R.id.title, "Car wash and wax")
        activity.click(R.id.done_cta)

        assertTrue(activity.topFragment() is BookmarkListFragment)
        val titles = runBlocking { DbBookmarkRepository.getInstance().loadAll() }.map { it.title }
        assertTrue("Car wash and wax" in titles)
        // The edit must replace the template, not add a second one.
        assertFalse("Car wash" in titles)
    }

    @Test
    fun typedTextIsShownAgainAfterASubScreen() {
        val activity = AppStart.returningUser(AppStart.linkIntent("taskito://create_task"))
        activity.type(R.id.title, "Plant bulbs")
        activity.type(R.id.description, "Tulips by the fence")

        // Opening the template picker and coming back must keep what was typed.
        activity.tap("Use a template")
        activity.back()

        assertEquals("Plant bulbs", activity.findViewById<EditText>(R.id.title).text.toString())
        assertEquals("Tulips by the fence", activity.findViewById<EditText>(R.id.description).text.toString())
    }

    @Test
    fun aNoteNoLongerStoredShowsNotFoundAndGoesBack() {
        val activity = AppStart.returningUser()

        // As a widget row or a pinned notification of a deleted note opens it.
        val uncaught = AppStart.uncaughtDuring {
            // The intent goes to the running activity, the way a widget row or a notification
            // would deliver it.
            AppStart.deliver(MainActivity.createIntent(activity, NoteRoute(noteId = "no-such-note")))
        }

        // The toast uses a custom view; view!! fails if the toast has none.
        val toast = ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.message)
        assertEquals("This item no longer exists", toast.text.toString())
        assertFalse(activity.topFragment() is NoteFragment)
        // Any exception thrown while handling the intent shows up in this list.
        assertEquals(emptyList<Throwable>(), uncaught)
    }

    private fun task(
        title: String,
        checklist: Checklist? = null,
        timestamp: Timestamp? = null,
        type: NoteType = NoteType.TASK,
    ): Note2 = runBlocking {
        // The note has no timestamp unless one is passed, so by default it is unplanned; a
        // checklist, when given, is attached by its id.
        notes.createOrUpdateNote(
            Note(
                id = "", title = title, description = "", timestamp = timestamp, type = type, taskStatus = NoteStatus.PENDING,
                priority = Priority.UNPRIORITZED, checklist = checklist?.let { ChecklistMetadata(it.id, 1, 0) },
                generatedBy = NoteKind.USER, deleted = false
            ),
            emptySet(), emptySet()
        )
    }

    private fun load(id: String): Note2? = runBlocking { notes.loadNote(id) }

    /**
     * Every stored id is loaded one by one; mapNotNull drops ids that load nothing.
     */
    private fun allNotes(): List<Note2> = runBlocking(Dispatchers.IO) { notes.getAllNoteIds().mapNotNull { notes.loadNoteById(it) } }

    private fun stored(title: String): Note2 = allNotes().single { it.title == title }

    private fun items(note: Note2): List<ChecklistItem> =
        runBlocking { DbChecklistRepository.getInstance().loadCheckList(note.checklist!!.id, false) }!!.items

    /** Types into the open "new item" sheet, one item after another, and closes it. */
    private fun addItems(vararg titles: String) {
        // The sheet is taken once, and each item is typed into that same sheet and saved.
        val sheet = ShadowDialog.getLatestDialog()
        titles.forEach {
            sheet.findViewById<EditText>(R.id.title).setText(it)
            sheet.findViewById<View>(R.id.save_cta).performClick()
            AppStart.settle()
        }
        // After the last item the sheet is closed by hand, since saving keeps it open for the next
        // one.
        sheet.dismiss()
        AppStart.settle()
    }

    /** Opens [note] in the editor and picks [option] from its options sheet. */
    private fun MainActivity.chooseOption(note: Note2, option: String) {
        // The note is opened by id, then the options button is clicked and the option tapped in
        // the sheet it opens.
        open(NoteRoute(noteId = note.id))
        click(R.id.option_more_options)
        dialogView().tap(option)
    }

    private fun MainActivity.click(id: Int) {
        findViewById<View>(id).performClick()
        AppStart.settle()
    }

    private fun MainActivity.longClick(id: Int) {
        findViewById<View>(id).performLongClick()
        AppStart.settle()
    }

    private fun MainActivity.type(id: Int, text: String) {
        findViewById<EditText>(id).setText(text)
        AppStart.settle()
    }

    /**
     * Only the activity's own window is searched; dialogs need dialogView().
     */
    private fun MainActivity.tap(text: String) = window.decorView.tap(text)

    private fun MainActivity.clickDescribed(description: String) {
        // The !! throws if nothing shown has this description.
        window.decorView.findShown { it.contentDescription?.toString() == description }!!.performClick()
        AppStart.settle()
    }

    /** The list row that shows [text]. */
    private fun MainActivity.row(text: String): View {
        var view: View = window.decorView.findShown { it is TextView && it.text.toString() == text }!!
        // Climbs until the parent is the RecyclerView; text outside any list ends at a non-View
        // parent, and the cast throws.
        while (view.parent !is RecyclerView) view = view.parent as View
        return view
    }

    /** A finger drawn across [row] from right to left. */
    private fun MainActivity.swipeLeft(row: View) {
        // row() returns a direct child of the RecyclerView, so the parent is the list itself.
        val list = row.parent as RecyclerView
        // row.top is relative to the list, so y is the row's vertical middle in the list's own
        // coordinates.
        val y = row.top + row.height / 2f
        val start = SystemClock.uptimeMillis()
        // Every event shares start as its down time; at is the offset of the event time in
        // milliseconds.
        fun send(action: Int, x: Float, at: Long) =
            MotionEvent.obtain(start, start + at, action, x, y, 0).also { list.dispatchTouchEvent(it); it.recycle() }
        // For a list 1000 px wide the finger starts at 800, moves by 80 in each of 10 steps down
        // to 0, and lifts at 0 after 110 ms.
        send(MotionEvent.ACTION_DOWN, list.width * 0.8f, 0)
        (1..10).forEach { send(MotionEvent.ACTION_MOVE, list.width * 0.8f * (10 - it) / 10, it * 10L) }
        send(MotionEvent.ACTION_UP, 0f, 110)
        // A brief settle keeps the Undo snackbar on screen for the next step.
        settleBriefly()
    }

    private fun View.tap(text: String) {
        // On failure, the error lists every shown text, so the missing label is easy to spot.
        var view: View? = findShown { it is TextView && it.text.toString() == text } ?: error("no \"$text\" in ${AppStart.texts(this)}")
        // Climbs to the first clickable ancestor, since the text view in a row is often not
        // clickable itself; if none is found, view becomes null and the !! throws.
        while (view != null && !view.isClickable) view = view.parent as? View
        view!!.performClick()
        AppStart.settle()
    }

    /**
     * Returns the newest dialog even if it is an older one still open, so callers must open the
     * target dialog first.
     */
    private fun dialogView(): View = ShadowDialog.getLatestDialog().window!!.decorView

    private fun confirm() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Settling lets the deletion run before the test checks the repository.
        AppStart.settle()
    }

    /** As AppStart.settle, but shorter than a snackbar or a tooltip stays on screen. */
    private fun settleBriefly() {
        // Each round runs the queued tasks, sleeps 40 ms of real time for work off the main
        // thread, then moves the clock 100 ms; 8 rounds give 800 ms of main-looper time.
        val looper = shadowOf(Looper.getMainLooper())
        repeat(8) {
            looper.idle()
            Thread.sleep(40)
            looper.idleFor(Duration.ofMillis(100))
        }
    }
}
