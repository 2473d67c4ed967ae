/*
 * Seeds completed tasks through the note repository and then drives the app from a returning
 * user's start to the "settings" root. From there it checks the week card and the statistics
 * screen. Each test writes its DONE task before the activity starts, so the screens load with it
 * already stored. Counts are checked only for "at least one", so other completed tasks in the
 * database do not change the outcome. Every tap is followed by AppStart.settle() so that the UI
 * has updated before the next read.
 */
package com.galnezo.reminderlist.features.stats

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.galnezo.reminderlist.AppStart
import com.galnezo.reminderlist.MainActivity
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.TestReflogApp
import com.galnezo.reminderlist.core.db.repository.DbNoteRepository
import com.galnezo.reminderlist.data.model.priority.Priority
import com.galnezo.reminderlist.features.board.Timestamp
import com.galnezo.reminderlist.features.note.Note
import com.galnezo.reminderlist.features.note.NoteKind
import com.galnezo.reminderlist.features.note.NoteStatus
import com.galnezo.reminderlist.features.note.NoteType
import com.galnezo.reminderlist.features.stats.details.DateRange
import com.galnezo.reminderlist.features.stats.details.StatsDetailsFragment
import com.galnezo.reminderlist.findText
import com.galnezo.reminderlist.openRoot
import com.galnezo.reminderlist.settings.prefs.SettingsPreferences
import com.galnezo.reminderlist.shownTexts
import com.galnezo.reminderlist.topFragment
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalTime
import org.threeten.bp.ZonedDateTime

/**
 * The statistics jobs from the program's start, on the workspace page.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestReflogApp::class, qualifiers = "w360dp-h2400dp")
class StatsJobsTest {

    /**
     * Read on every use; it is used here only to resolve string resources.
     */
    private val app: Context get() = RuntimeEnvironment.getApplication()

    /**
     * Blocks until the write returns, so the task is stored before any screen queries it. It has
     * an empty id, today at noon as its timestamp, completedAt now, DONE status and no tags.
     */
    private fun completeATaskToday() = runBlocking {
        DbNoteRepository.getInstance().createNote(
            Note(
                id = "", title = "Done today", description = "", timestamp = Timestamp.of(LocalDate.now(), LocalTime.NOON),
                completedAt = ZonedDateTime.now(), type = NoteType.TASK, taskStatus = NoteStatus.DONE,
                priority = Priority.UNPRIORITZED, list = null, generatedBy = NoteKind.USER, deleted = false,
            ),
            emptySet()
        )
    }

    @Test
    fun workspaceWeekCardCountsTheWeekAndStepsBack() {
        completeATaskToday()
        // The app is started only after seeding, so the week card's first load already counts the
        // task.
        val activity = AppStart.returningUser()
        activity.openRoot("settings")
        // The same TextView is kept and re-read after each step, so the assertions compare its
        // text across navigation.
        val range = activity.findViewById<TextView>(R.id.week_range)
        val thisWeek = range.text.toString()
        // Takes what follows the last ": " and parses it as an int; a text ending in ": 3" gives
        // 3. Any other ending throws NumberFormatException.
        assertTrue(activity.findViewById<TextView>(R.id.week_total).text.split(": ").last().toInt() >= 1)
        // Expects seven lines, one for each day of the shown week.
        assertEquals(7, activity.findViewById<TextView>(R.id.week_days).text.lines().size)

        activity.findViewById<View>(R.id.week_previous).performClick()
        AppStart.settle()
        // Only requires the range to differ from this week's text; the exact earlier week is not
        // checked.
        assertNotEquals(thisWeek, range.text.toString())

        activity.findViewById<View>(R.id.week_next).performClick()
        AppStart.settle()
        // Going back one week and then forward one week must land on exactly the starting range
        // text.
        assertEquals(thisWeek, range.text.toString())
    }

    @Test
    fun statisticsScreenChartsTheRangeChosen() {
        completeATaskToday()
        val activity = AppStart.returningUser()
        activity.openRoot("settings")
        // Opens the detail screen by its visible label, through tapText below.
        activity.tapText(app.getString(R.string.generic_statistics))
        assertTrue(activity.topFragment() is StatsDetailsFragment)
        assertTrue(activity.findViewById<View>(R.id.stats_completed_card).isShown)

        activity.findViewById<View>(R.id.stats_range).performClick()
        AppStart.settle()
        val label = app.getString(R.string.stats_range_last_30_days)
        // The latest dialog is the range picker that the click just opened.
        val options = ShadowDialog.getLatestDialog().findViewById<ViewGroup>(R.id.options_container)
        (0 until options.childCount).map { options.getChildAt(it) as TextView }.first { it.text == label }.performClick()
        AppStart.settle()

        assertEquals(label, activity.findViewById<TextView>(R.id.stats_range).text.toString())
        // The chosen range is persisted as DateRange's code under "stats_range_mode"; the default
        // of 0 applies only when the key is missing.
        assertEquals(DateRange.LAST_30DAYS.code, SettingsPreferences.settings.getInt("stats_range_mode", 0))
        // The chart's total must count at least today's completed task, which falls within the
        // last 30 days.
        assertTrue(activity.findViewById<TextView>(R.id.chart_total).text.toString().toInt() >= 1)
    }

    /**
     * Clicks the view showing [label] anywhere in the window, then settles. If nothing matches,
     * the error message lists the texts that are shown, to help diagnose.
     */
    private fun MainActivity.tapText(label: String) {
        (findText(window.decorView, label) ?: error("'$label' is not shown: ${shownTexts()}")).performClick()
        AppStart.settle()
    }
}
