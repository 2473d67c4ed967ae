/*
 * Seeds notes, checklists, reminders and repeating series through the repositories, then starts
 * the app and works the timeline list. The tests tap rows, check boxes, the options sheet, the
 * banner and the onboarding sheets. Rows are found through the TimelineAdapter's entries and not
 * through view text. Each is scrolled into view and its holder's item view is returned, with
 * settling between attempts until the list has loaded. Tests that change shared settings or
 * tracker flags restore them in finally blocks, because those values outlast a single test.
 * Helpers at the end of the file run the main looper in small, timed steps so that messages shown
 * only briefly can still be caught.
 */
package com.galnezo.reminderlist.features.timeline

import android.app.Dialog
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galnezo.reminderlist.AppStart
import com.galnezo.reminderlist.MainActivity
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.TestReflogApp
import com.galnezo.reminderlist.core.db.entity.ChecklistMetadata
import com.galnezo.reminderlist.core.db.repository.DbChecklistRepository
import com.galnezo.reminderlist.core.db.repository.DbNoteRepository
import com.galnezo.reminderlist.core.db.repository.DbReminderRepository
import com.galnezo.reminderlist.core.db.repository.DbRepeatingTaskRepository
import com.galnezo.reminderlist.core.db.repository.NoteQueryParams
import com.galnezo.reminderlist.data.model.priority.Priority
import com.galnezo.reminderlist.features.board.Timestamp
import com.galnezo.reminderlist.features.calendar.sync.CalendarSyncScreen
import com.galnezo.reminderlist.features.checklist.Checklist
import com.galnezo.reminderlist.features.checklist.ChecklistItem
import com.galnezo.reminderlist.features.note.Note
import com.galnezo.reminderlist.features.note.Note2
import com.galnezo.reminderlist.features.note.NoteKind
import com.galnezo.reminderlist.features.note.NoteRoute
import com.galnezo.reminderlist.features.note.NoteStatus
import com.galnezo.reminderlist.features.note.NoteType
import com.galnezo.reminderlist.features.reminders.details.ReminderDetailsPath
import com.galnezo.reminderlist.features.reminders.newReminder
import com.galnezo.reminderlist.features.settings.SettingsScreen
import com.galnezo.reminderlist.features.settings.themes.ThemesScreen
import com.galnezo.reminderlist.features.task.repeating.createDefault
import com.galnezo.reminderlist.features.task.repeating.details.RepeatingTaskScreen
import com.galnezo.reminderlist.features.task.repeating.toEntity
import com.galnezo.reminderlist.features.timeline.widget.TimelineAdapter
import com.galnezo.reminderlist.features.user.prefs.AnalyticsTracker
import com.galnezo.reminderlist.settings.prefs.SettingsPreferences
import com.galnezo.reminderlist.util.DateFormatter
import com.galnezo.reminderlist.topFragment
import com.galnezo.reminderlist.topScreen
import com.galnezo.reminderlist.back
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalTime
import java.time.Duration
import java.util.UUID

/**
 * The timeline's jobs, and the first-run parts of the onboarding, as a user drives them from
 * the program's start: rows of the timeline list, their check marks, the options sheet, the
 * banners and the onboarding.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestReflogApp::class)
class TimelineJobsTest {

    /**
     * Getters that fetch each repository singleton at every use.
     */
    private val notes get() = DbNoteRepository.getInstance()
    private val checklists get() = DbChecklistRepository.getInstance()

    /** A note or task on [day] at 10:00, with a checklist of [items] when there are any. */
    private fun note(
        title: String,
        day: LocalDate = LocalDate.now(),
        type: NoteType = NoteType.TASK,
        items: List<String> = emptyList(),
    ): Note2 = runBlocking {
        // A checklist is created only when [items] is not empty. Items get their order from their
        // index, so the first item has order 0.
        val checklist = items.takeIf { it.isNotEmpty() }?.let {
            val list = checklists.createOrUpdateEntity(Checklist(id = "", title = "", deleted = false))
            items.forEachIndexed { order, item ->
                checklists.createOrUpdate(ChecklistItem(id = "", listId = list.id, title = item, completed = false, order = order, deleted = false))
            }
            ChecklistMetadata(list.id, 0, 0)
        }
        val note = Note(
            id = "", title = title, description = "", timestamp = Timestamp.of(day, LocalTime.of(10, 0)),
            completedAt = null, type = type, taskStatus = NoteStatus.PENDING, priority = Priority.UNPRIORITZED,
            list = null, generatedBy = NoteKind.USER, deleted = false,
        )
        // The checklist reference is attached with copy, so the note is saved in one write
        // together with its list.
        notes.createOrUpdateNote(note.copy(checklist = checklist), newTags = emptySet(), removedTags = emptySet())
    }

    /**
     * Returns null if the note can no longer be loaded.
     */
    private fun status(note: Note2): NoteStatus? = runBlocking { notes.loadNote(note.id)?.taskStatus }

    @Test
    fun timelineShowsTheTasksOfTodayAndTomorrow() {
        note("Water the plants")
        note("Call the bank", day = LocalDate.now().plusDays(1))

        val activity = AppStart.returningUser()

        // row finds the entry through the adapter; the assertion also requires the title to be
        // shown in that row's views.
        assertTrue(AppStart.texts(activity.row("Water the plants")).contains("Water the plants"))
        assertTrue(AppStart.texts(activity.row("Call the bank")).contains("Call the bank"))
    }

    @Test
    fun taskIsMarkedDoneAndTheSnackbarUndoesIt() {
        val settings = SettingsPreferences.settings
        val config = settings.getTimelineConfig()
        // Completed tasks are hidden here, and the old config is kept so that the finally block
        // can restore it for later tests.
        settings.setTimelineConfig(config.copy(showCompletedTasks = false))
        try {
            val task = note("Pay the rent")
            val activity = AppStart.returningUser()

            activity.row("Pay the rent").findViewById<View>(R.id.check).performClick()
            // The snackbar stays a few seconds only: it is tapped as soon as it shows.
            val undo = activity.window.decorView.await(activity.getString(R.string.generic_undo))
            // By the time the snackbar shows, the DONE status must already be stored.
            assertEquals(NoteStatus.DONE, status(task))

            undo.performClick()
            AppStart.settle()
            // Undo must restore PENDING in the database, not only in the list.
            assertEquals(NoteStatus.PENDING, status(task))
        } finally {
            settings.setTimelineConfig(config)
        }
    }

    @Test
    fun checklistItemsShowUnderTheirTaskAndAreCheckedThere() {
        val task = note("Bake a cake", items = listOf("eggs", "flour"))
        val activity = AppStart.returningUser()

        // The item's own row exists in the timeline, separate from its task's row.
        assertTrue(AppStart.texts(activity.row("flour")).contains("flour"))
        activity.row("eggs").findViewById<View>(R.id.check).performClick()
        AppStart.settle()

        val items = runBlocking { checklists.loadChecklistsItems(listOf(task.checklist!!.id)) }.associate { it.title to it.completed }
        // Only the checked item changes; "flour" must stay unchecked.
        assertEquals(mapOf("eggs" to true, "flour" to false), items)
    }

    @Test
    fun noteAndTaskOpenInTheEditorAndTheAddRowStartsATaskForToday() {
        val idea = note("Gift ideas", type = NoteType.LOG)
        val task = note("Renew the passport")
        val activity = AppStart.returningUser()

        activity.row("Gift ideas").performClick()
        AppStart.settle()
        // A LOG note must open the note editor route with its own id, just as a task does.
        assertEquals(idea.id, (activity.topScreen() as NoteRoute).noteId)

        // Going back returns to the timeline before the next row is searched.
        activity.back()
        activity.row("Renew the passport").performClick()
        AppStart.settle()
        assertEquals(task.id, (activity.topScreen() as NoteRoute).noteId)

        activity.back()
        // Matched by entry type, since the add row has no title for titleOf to return.
        activity.row { it is TimelineEntry3.AddTaskToday }.performClick()
        AppStart.settle()
        val route = activity.topScreen() as NoteRoute
        assertEquals(NoteType.TASK, route.extra?.type)
        // The new task's route carries TASK as its type and today's date.
        assertEquals(LocalDate.now(), route.timestamp?.toLocalDate())
    }

    @Test
    fun reminderEntryOpensItsDetails() {
        val reminder = runBlocking {
            DbReminderRepository.getInstance().createOrUpdateReminder(
                newReminder(LocalTime.of(23, 0).toSecondOfDay()).copy(title = "Take the pills", enabled = true),
                emptySet(), emptySet()
            )
        }
        val activity = AppStart.returningUser()

        activity.row("Take the pills").performClick()
        AppStart.settle()
        // Tapping the entry opens an options dialog; the details option leads to the reminder's
        // screen.
        ShadowDialog.getLatestDialog().tap(R.id.option_details)

        assertEquals(reminder.id, (activity.topScreen() as ReminderDetailsPath).reminderId)
    }

    @Test
    fun repeatingTaskEntryOpensTheSeries() {
        // A random id keeps this series separate from those of other tests.
        val id = UUID.randomUUID().toString()
        runBlocking(Dispatchers.IO) {
            DbRepeatingTaskRepository.getInstance().upsertTask(
                createDefault().copy(taskId = id, title = "Gym", startDate = LocalDate.now().plusDays(1)).toEntity(),
                null, null, null, null
            )
        }
        val activity = AppStart.returningUser()

        activity.row("Gym").performClick()
        AppStart.settle()
        ShadowDialog.getLatestDialog().tap(R.id.option_details)

        assertEquals(id, (activity.topScreen() as RepeatingTaskScreen).taskId)
    }

    @Test
    fun repeatingTasksShownForTodayOnlyGiveNoInstanceTomorrow() {
        val settings = SettingsPreferences.settings
        val config = settings.getTimelineConfig()
        settings.setTimelineConfig(config.copy(showRepeatingTasks = 1))
        try {
            // A random suffix makes both titles unique in the shared database.
            val suffix = UUID.randomUUID().toString()
            runBlocking(Dispatchers.IO) {
                // One series starts today and the other tomorrow; with the setting above, only
                // today's may yield an entry.
                listOf("Stretch $suffix" to LocalDate.now(), "Yoga $suffix" to LocalDate.now().plusDays(1)).forEach { (title, start) ->
                    DbRepeatingTaskRepository.getInstance().upsertTask(
                        createDefault().copy(taskId = UUID.randomUUID().toString(), title = title, startDate = start).toEntity(),
                        null, null, null, null
                    )
                }
            }
            val activity = AppStart.returningUser()
            // Today's instance shows, so the repeating tasks have loaded.
            activity.row("Stretch $suffix")

            val adapter = activity.timeline().adapter as TimelineAdapter
            // Every adapter item is checked, not just the bound rows, so an entry off screen would
            // still count.
            assertFalse((0 until adapter.itemCount).any { titleOf(adapter.getItem(it)) == "Yoga $suffix" })
        } finally {
            settings.setTimelineConfig(config)
        }
    }

    @Test
    fun selectedTasksAreMarkedDoneTogether() {
        val first = note("Sweep the floor")
        val second = note("Dust the shelves")
        val activity = AppStart.returningUser()

        activity.openOptions().tap(R.id.option_select_multiple)
        activity.row("Sweep the floor").performClick()
        activity.row("Dust the shelves").performClick()
        AppStart.settle()
        activity.findViewById<View>(R.id.action_1).performClick()
        AppStart.settle()

        assertEquals(NoteStatus.DONE, status(first))
        assertEquals(NoteStatus.DONE, status(second))
    }

    @Test
    fun showNotesOffHidesTheNotesAndOnShowsThemAgain() {
        note("Idea note", type = NoteType.LOG)
        note("Book the flights")
        val activity = AppStart.returningUser()
        activity.row("Idea note")

        // Each call toggles the notes option in the config screen, goes back, and waits for a task
        // row so the list has reloaded. It then reports whether the note's entry is present.
        fun switchShowNotes(): Boolean {
            activity.openOptions().tap(R.id.config_item)
            activity.findViewById<View>(R.id.config_notes).performClick()
            AppStart.settle()
            activity.back()
            activity.row("Book the flights")
            val adapter = activity.timeline().adapter as TimelineAdapter
            return (0 until adapter.itemCount).any { titleOf(adapter.getItem(it)) == "Idea note" }
        }
        try {
            // The first toggle turns notes off, so the note must be gone; the second turns them
            // back on.
            assertFalse(switchShowNotes())
            assertTrue(switchShowNotes())
        } finally {
            // Turns notes back on even if an assertion failed between the two toggles.
            SettingsPreferences.settings.setTimelineConfig(SettingsPreferences.settings.getTimelineConfig().copy(showNotes = true))
        }
    }

    @Test
    fun expandedMonthGridOpensOnTheSelectedMonth() {
        val activity = AppStart.returningUser()

        // The toggle expands the month grid whose first visible item is then read.
        activity.findViewById<View>(R.id.toggle).performClick()
        AppStart.settle()

        val grid = activity.findViewById<RecyclerView>(R.id.calendar_recyclerview)
        val first = (grid.layoutManager as androidx.recyclerview.widget.GridLayoutManager).findFirstVisibleItemPosition()
        // The first visible grid item must be a TextView with the current month formatted by
        // DateFormatter.
        assertEquals(DateFormatter.getInstance().formatMonthYear(LocalDate.now()), (grid.findViewHolderForAdapterPosition(first)!!.itemView as TextView).text)
    }

    @Test
    fun optionsSheetOpensTheSettings() {
        val activity = AppStart.returningUser()

        activity.openOptions().tap(R.id.settings)

        assertTrue(activity.topScreen() is SettingsScreen)
    }

    @Test
    fun bannerShowsOnTheTimelineAndItsButtonOpensTheThemes() {
        // The first start, as a new user, counts as one session; the activity is finished before
        // the second start.
        AppStart.newUser().finish()
        // The second start: the themes banner asks for two sessions.
        val activity = AppStart.returningUser()
        val banner = activity.findViewById<ViewGroup>(R.id.banner_container)
        assertEquals(activity.getString(R.string.generic_themes_title), banner.findViewById<TextView>(R.id.title).text)

        banner.findViewById<View>(R.id.action_cta).performClick()
        AppStart.settle()

        assertTrue(activity.topScreen() is ThemesScreen)
    }

    @Test
    fun newUserPassesTheSplashAndGetsTheWelcomeItems() {
        // Counts notes generated by ONBOARDING across the whole export query.
        fun welcomeItems() = runBlocking { notes.loadNotes(NoteQueryParams.Export()) }.count { it.generatedBy == NoteKind.ONBOARDING }
        val before = welcomeItems()

        val activity = AppStart.newUserPastTheSplash()

        assertTrue(activity.topFragment() is TimelineFragment)
        // The new user's start must add exactly two onboarding items.
        assertEquals(before + 2, welcomeItems())
    }

    @Test
    fun firstTaskDoneOnTheTimelineShowsItsOnboardingSheet() {
        // The sheet is for the database's first completed task: tasks that earlier tests did go.
        runBlocking {
            // Deletes every DONE task, so the task completed below is the first in the database.
            notes.loadNotes(NoteQueryParams.Export())
                .filter { it.type == NoteType.TASK && it.taskStatus == NoteStatus.DONE }
                .forEach { notes.deleteNote(it) }
        }
        val task = note("Mow the lawn")
        val activity = AppStart.returningUser()
        // From here on, the interactive onboarding of a user who started with the remote flag on.
        val tracker = AnalyticsTracker.instance
        // Set after the app has started and removed in finally, so that the flag it sets does not
        // leak to other tests.
        tracker.putString("interactive_onboarding", "v1")
        try {
            activity.row("Mow the lawn").findViewById<View>(R.id.check).performClick()
            // The check reports the tap 100 ms later (of the main looper's clock); the task is then
            // written off the main thread, and the completed tasks are counted 30 ms after the
            // tap: the clock waits for the write.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            // Polls the database for up to 100 rounds of 20 ms while the write happens off the
            // main thread.
            repeat(100) { if (status(task) != NoteStatus.DONE) Thread.sleep(20) }
            AppStart.settle()

            val header = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.info_header)
            assertEquals(activity.getString(R.string.onboard_first_tsak_completed), header.text.toString())
            // Showing the sheet must also record that it was shown.
            assertTrue(tracker.isFlagSet("first_completed_task_onboarding"))
        } finally {
            // Clears the recorded flag so that later runs can show the sheet again.
            tracker.clearValue("first_completed_task_onboarding")
        }
    }

    @Test
    fun newUsersIntroSheetSetsTheDayViewAndLeadsToTheCalendarImport() {
        val activity = AppStart.newUserPastTheSplash()
        // A new user's first timeline start must open the intro sheet.
        val sheet = ShadowDialog.getLatestDialog()
        assertEquals(activity.getString(R.string.timeline_header), sheet.findViewById<TextView>(R.id.info_header).text.toString())

        try {
            sheet.tap(R.id.cta_next)
            // Step two: "Timeline" or "Day".
            sheet.findViewById<ViewGroup>(R.id.options_selector).getChildAt(1).performClick()
            AppStart.settle()
            assertTrue(SettingsPreferences.settings.isTimelineDayMore())
            sheet.tap(R.id.cta_next)
            // Two more steps lead from the sheet to the calendar import screen.
            sheet.tap(R.id.cta_next)

            assertTrue(activity.topScreen() is CalendarSyncScreen)
            assertTrue(AnalyticsTracker.instance.isFlagSet("timeline_info_onboarding"))
        } finally {
            // Restores the timeline view for later tests.
            SettingsPreferences.settings.setTimelineDayMore(false)
        }
    }
}

/** The timeline's list. */
private fun MainActivity.timeline(): RecyclerView = findViewById(R.id.recyclerview)

/**
 * The row of the first timeline entry that [matches], scrolled into view; the list is given time
 * to load on a busy machine.
 */
private fun MainActivity.row(matches: (TimelineEntry3) -> Boolean): View {
    // Polls the adapter up to 20 times, settling between attempts, until an entry matches.
    val list = timeline()
    val adapter = list.adapter as TimelineAdapter
    var position = -1
    for (attempt in 0 until 20) {
        position = (0 until adapter.itemCount).firstOrNull { adapter.getItem(it)?.let(matches) == true } ?: -1
        if (position >= 0) break
        AppStart.settle()
    }
    // Fails if no entry matched after all attempts.
    check(position >= 0) { "no such row on the timeline" }
    // Scrolls first, because findViewHolderForAdapterPosition only finds rows that are laid out.
    list.scrollToPosition(position)
    AppStart.settle()
    return list.findViewHolderForAdapterPosition(position)!!.itemView
}

/** The row of the first timeline entry titled [title]. */
private fun MainActivity.row(title: String): View = row { titleOf(it) == title }

/**
 * Only these entry types have a title; every other entry gives null, so row(title) never matches
 * them.
 */
private fun titleOf(entry: TimelineEntry3?): String? = when (entry) {
    is TimelineEntry3.Entry -> entry.title.toString()
    is TimelineEntry3.TaskEntry -> entry.title.toString()
    is TimelineEntry3.ReminderEntry -> entry.title.toString()
    is TimelineEntry3.RepeatingTaskEntry -> entry.title
    is TimelineEntry3.ChecklistItemEntry -> entry.title
    else -> null
}

/** Opens the options sheet from the toolbar's "more" button. */
private fun MainActivity.openOptions(): Dialog {
    // The "more" button has no text, so it is found in the toolbar by content description.
    findViewById<ViewGroup>(R.id.toolbar).withDescription(getString(R.string.uikit_toolbar_more)).performClick()
    AppStart.settle()
    return ShadowDialog.getLatestDialog()
}

/**
 * Clicks the dialog view with [id], then settles.
 */
private fun Dialog.tap(id: Int) {
    findViewById<View>(id).performClick()
    AppStart.settle()
}

/**
 * Searches depth-first with the view itself checked first, and returns the first match or null.
 */
private fun View.find(predicate: (View) -> Boolean): View? = when {
    predicate(this) -> this
    this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).find(predicate) }
    else -> null
}

/** The view showing [text] once it shows, letting the main looper run only as far as needed. */
private fun View.await(text: String): View {
    // Up to 100 rounds of 100 ms on the main looper's clock, which is at most 10 s of looper time.
    // Each round also sleeps 20 ms so that background work can progress.
    repeat(100) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        // Only a shown TextView with exactly [text] counts, and it is returned as soon as it
        // appears.
        find { it is TextView && it.text.toString() == text && it.isShown }?.let { return it }
        Thread.sleep(20)
    }
    error("\"$text\" never showed")
}

/**
 * Throws NullPointerException if no view has that description.
 */
private fun View.withDescription(text: String): View = find { it.contentDescription == text }!!
