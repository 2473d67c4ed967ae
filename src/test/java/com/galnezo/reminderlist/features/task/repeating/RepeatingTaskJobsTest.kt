/*
 * Tests repeating tasks in two ways: saving and deleting through the editor screen, and running
 * the generator worker through the WorkManager test driver. Every test starts by removing all
 * stored repeating-task records and then starts the app as a returning user, so each series is the
 * only one present. Checks read the generated task instances from the start of today onwards and
 * compare their sorted dates with the expected days. The app is given time with bounded loops of
 * AppStart.settle() calls, not fixed waits.
 */
package com.galnezo.reminderlist.features.task.repeating

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.galnezo.reminderlist.AppStart
import com.galnezo.reminderlist.MainActivity
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.ReflogApp
import com.galnezo.reminderlist.TestReflogApp
import com.galnezo.reminderlist.core.db.repository.DbNoteRepository
import com.galnezo.reminderlist.core.db.repository.DbRepeatingTaskRepository
import com.galnezo.reminderlist.core.recycler.BinderAdapter
import com.galnezo.reminderlist.features.reminders.Recurrence
import com.galnezo.reminderlist.features.reminders.ReminderMetadata
import com.galnezo.reminderlist.features.task.repeating.details.RepeatingTaskScreen
import com.galnezo.reminderlist.features.task.repeating.details.UserAwareTaskUsecase
import com.galnezo.reminderlist.features.task.repeating.list.RTaskListItem
import com.galnezo.reminderlist.features.task.repeating.list.RepeatingTaskListFragmentKey
import com.galnezo.reminderlist.features.user.prefs.AnalyticsTracker
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import com.galnezo.reminderlist.features.timeline.startOfDayEpoch
import com.galnezo.reminderlist.open
import com.galnezo.reminderlist.topFragment
import com.galnezo.reminderlist.topScreen
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.threeten.bp.DayOfWeek
import org.threeten.bp.LocalDate

/**
 * The repeating tasks: the editor as the app pushes it, and the generator worker
 * as WorkManager runs it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestReflogApp::class)
class RepeatingTaskJobsTest {

    /**
     * Getters, so that today is recomputed at each use rather than fixed when the class loads.
     */
    private val tasks get() = DbRepeatingTaskRepository.getInstance()
    private val notes get() = DbNoteRepository.getInstance()
    private val today get() = LocalDate.now()

    /** The app started on a device whose repeating tasks are gone. */
    private fun start(): MainActivity {
        // Deletes every record through the DAO on the IO dispatcher before the activity starts, so
        // series from earlier tests do not show or generate.
        val dao = ReflogApp.getAppDatabase().repeatingTaskDao()
        runBlocking(Dispatchers.IO) { dao.findAll().forEach { dao.deleteRecord(it.id) } }
        return AppStart.returningUser()
    }

    /**
     * Only instances from the start of today are read. timestamp!! requires each instance to have
     * a date, and sorting makes the comparison independent of query order.
     */
    private fun instanceDates(taskId: String): List<LocalDate> = runBlocking {
        notes.getRepeatedTaskInstances(taskId, today.startOfDayEpoch())
    }.map { it.timestamp!!.date }.sorted()

    /** The days from today through 30 days on that a Monday-to-Friday series has, its first day included. */
    private fun weekdaysFromToday() = (0L..30L).map { today.plusDays(it) }
        .filter { it == today || it.dayOfWeek <= DayOfWeek.FRIDAY }

    @Test
    fun newRepeatingTaskIsSavedWithItsComingTasks() {
        val activity = start()
        activity.open(RepeatingTaskScreen())
        val view = activity.topFragment()!!.requireView()

        view.findViewById<EditText>(R.id.title).setText("Stretch")
        view.findViewById<View>(R.id.done_cta).performClick()
        // The save happens as the editor closes, so the test waits for it to close before
        // querying.
        activity.awaitClosed()

        val task = runBlocking { tasks.getAll() }.single { it.title == "Stretch" }
        // The editor's default series must produce an instance for today plus every weekday within
        // the next 30 days.
        assertEquals(weekdaysFromToday(), instanceDates(task.taskId))
        assertFalse(activity.topScreen() is RepeatingTaskScreen)
    }

    @Test
    fun deletedRepeatingTaskTakesItsComingTasksAlong() {
        val activity = start()
        // Created through the use case rather than the editor; the pair's first value is the saved
        // task, and !! fails if it is null.
        val task = runBlocking { UserAwareTaskUsecase().createRepeatingTask(createDefault().copy(title = "Water the garden"), emptySet()) }.first!!
        // This series, created from createDefault() directly, must have one instance for each of
        // the 31 days.
        assertEquals(31, instanceDates(task.taskId).size)
        // As the timeline's repeating-task sheet opens it.
        activity.open(RepeatingTaskScreen(taskId = task.taskId))

        val toolbar = activity.topFragment()!!.requireView().findViewById<ViewGroup>(R.id.toolbar)
        // The delete icon has no text, so it is found by its content description among all views
        // under the toolbar.
        views(toolbar).first { it.contentDescription == activity.getString(R.string.cta_delete) }.performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.positive_cta).performClick()
        activity.awaitClosed()

        // Passes whether the record is removed or only flagged as deleted.
        assertNull(runBlocking { tasks.getById(task.taskId) }?.takeUnless { it.deleted })
        // None of the series' instances may remain from today onwards.
        assertTrue(instanceDates(task.taskId).isEmpty())
        assertFalse(activity.topScreen() is RepeatingTaskScreen)
    }

    @Test
    fun generatorWorkerMakesTheComingTasksOfEachSeries() {
        start()
        // Mondays and Thursdays since last week; nothing made for it yet.
        val mondaysAndThursdays = createDefault().copy(
            title = "Team sync",
            repeatMode = Recurrence.WEEKLY,
            metadata = ReminderMetadata.defaultFor().copy(weekly = listOf(1, 0, 0, 1, 0, 0, 0)),
            startDate = today.minusWeeks(1),
        )
        // The repository's createTask is used so that the series exists without instances until
        // the worker runs.
        val task = runBlocking { tasks.createTask(mondaysAndThursdays, emptySet()) }!!
        // The app starts as on a device where the generator was never enqueued.
        AnalyticsTracker.instance.removeKey("task_generator_work_enqueued")
        (RuntimeEnvironment.getApplication() as ReflogApp).onCreate()

        val app = RuntimeEnvironment.getApplication()
        // single fails unless exactly one work entry exists under that name.
        val work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("rtask_generator").get().single()
        // Marks the work's initial delay as met, so the test driver runs it without waiting.
        WorkManagerTestInitHelper.getTestDriver(app)!!.setInitialDelayMet(work.id)
        // Settles up to 20 times, stopping once the worker has written instances.
        repeat(20) { if (instanceDates(task.taskId).isEmpty()) AppStart.settle() }

        // Over the same 31-day window, only Mondays and Thursdays are expected.
        val expected = (0L..30L).map { today.plusDays(it) }
            .filter { it.dayOfWeek == DayOfWeek.MONDAY || it.dayOfWeek == DayOfWeek.THURSDAY }
        assertEquals(expected, instanceDates(task.taskId))
    }

    /** Waits while the editor saves or deletes; it closes when done. */
    private fun MainActivity.awaitClosed() {
        // Settles up to 40 times while the editor is still on top. It does not fail by itself; the
        // assertions that follow report a timeout.
        repeat(40) { if (topScreen() is RepeatingTaskScreen) AppStart.settle() }
    }

    /**
     * Lists a view and all its descendants depth-first, with the parent first.
     */
    private fun views(view: View): List<View> =
        listOf(view) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    @Test
    @Config(qualifiers = "sw720dp-w1280dp-h800dp")
    fun tabletListPutsTwoTasksOnARow() {
        val activity = start()
        runBlocking { listOf("Stretch", "Read").forEach { tasks.createTask(createDefault().copy(title = it), emptySet()) } }
        activity.open(RepeatingTaskListFragmentKey())

        val list = activity.topFragment()!!.requireView().findViewById<RecyclerView>(R.id.recyclerview)
        val grid = list.layoutManager as GridLayoutManager
        val adapter = list.adapter as BinderAdapter
        // Only task items are checked; items of other types in the adapter are left out.
        val taskRows = (0 until adapter.itemCount).filter { adapter.getItemAt(it) is RTaskListItem }
        assertEquals(2, taskRows.size)
        // Each task row must take exactly one span of the grid.
        taskRows.forEach { assertEquals(1, grid.spanSizeLookup.getSpanSize(it)) }
    }
}
