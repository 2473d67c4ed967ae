/*
 * Drives the home-screen widget through the entry points the system uses and reads the effects
 * elsewhere. placeWidget renders a widget on the shadow AppWidgetManager, and list() fills its
 * ListView from the service's factory; tests then click views and read the next started activity,
 * the stored settings or the repository. ListReloads stands in for AppWidgetManager's
 * notifyAppWidgetViewDataChanged for this class and collects widget ids in a list that all tests
 * share, so a test must clear it before use. Notes come from the repository, so rows are found by
 * their text and not by position.
 */
package com.galnezo.reminderlist.features.appwidgets

import android.app.Activity
import android.app.Application
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.EditText
import android.widget.ListView
import android.widget.RemoteViews
import android.widget.RemoteViewsService.RemoteViewsFactory
import android.widget.TextView
import com.galnezo.reminderlist.AppStart
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.TestReflogApp
import com.galnezo.reminderlist.core.db.entity.ChecklistMetadata
import com.galnezo.reminderlist.core.db.repository.DbChecklistRepository
import com.galnezo.reminderlist.core.db.repository.DbNoteRepository
import com.galnezo.reminderlist.data.model.priority.Priority
import com.galnezo.reminderlist.features.appwidgets.configure.TimelineWidgetConfigureActivity
import com.galnezo.reminderlist.features.appwidgets.configure.TimelineWidgetModeSelectorActivity
import com.galnezo.reminderlist.features.appwidgets.configure.TimelineWidgetOptionsSelectorActivity
import com.galnezo.reminderlist.features.board.Timestamp
import com.galnezo.reminderlist.features.checklist.Checklist
import com.galnezo.reminderlist.features.checklist.ChecklistItem
import com.galnezo.reminderlist.features.note.Note
import com.galnezo.reminderlist.features.note.Note2
import com.galnezo.reminderlist.features.note.NoteKind
import com.galnezo.reminderlist.features.note.NoteRoute
import com.galnezo.reminderlist.features.note.NoteStatus
import com.galnezo.reminderlist.features.note.NoteType
import com.galnezo.reminderlist.features.note.unplanned.UnplannedTasksDestination
import com.galnezo.reminderlist.settings.prefs.SettingsPreferences
import com.galnezo.reminderlist.topScreen
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAppWidgetManager
import org.robolectric.shadows.ShadowDialog
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalTime
import kotlin.concurrent.thread

/**
 * The home-screen widget's jobs as the system drives them: the provider renders the
 * widget, the list service's factory fills its list, and taps on the widget send its pending
 * intents (rows through the list's template to AppWidgetBroadcastReceiver).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestReflogApp::class, shadows = [WidgetJobsTest.ListReloads::class])
class WidgetJobsTest {

    /**
     * A getter, so each use reads the application of the current test.
     */
    private val app: Application get() = RuntimeEnvironment.getApplication()
    private val manager get() = AppWidgetManager.getInstance(app)

    /** A widget placed on the home screen: the provider renders it. */
    private fun placeWidget(mode: WidgetMode = WidgetMode.TIMELINE): Int {
        // The shadow creates the widget with the base layout and returns its new id.
        val id = shadowOf(manager).createWidget(LogsWidgetProvider::class.java, R.layout.appwidget_base_layout)
        // The shared settings are what the tests read back later, through getAppWidgetMode and
        // getAppWidgetDates.
        SettingsPreferences.settings.setAppWidgetMode(id, mode)
        // The list factory reads the widget's settings through its own SettingsPreferences; under
        // Robolectric the shared one keeps the preferences of the run's first application.
        SettingsPreferences(app).setAppWidgetMode(id, mode)
        // The mode is written first, so the provider renders the widget in the requested mode.
        LogsWidgetProvider.updateWidget(app, id, manager)
        return id
    }

    /**
     * The view that the shadow built from the widget's latest RemoteViews.
     */
    private fun widget(id: Int): View = shadowOf(manager).getViewFor(id)

    /**
     * The widget's list as the launcher shows it: the service's factory loads the rows (on a
     * binder thread, as the system calls it) into the widget's ListView.
     */
    private fun list(id: Int): ListView {
        // The widget id extra tells the factory whose settings to read.
        val factory = Robolectric.buildService(TimelineRemoteViewsService::class.java).create().get()
            .onGetViewFactory(Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id))
        // onCreate has to run before onDataSetChanged, following RemoteViewsFactory's lifecycle.
        factory.onCreate()
        // join waits for the load, so count is final when the adapter reads it.
        thread { factory.onDataSetChanged() }.join()
        val list = widget(id).findViewById<ListView>(R.id.timeline)
        list.adapter = RowsAdapter(factory)
        // An exact 400 by 4000 measure and layout makes the ListView create children for the rows
        // that fit; getChildAt only reaches those rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 400, 4000)
        return list
    }

    /**
     * Takes the launcher's place: each row comes from the factory and is inflated by applying its
     * RemoteViews.
     */
    private class RowsAdapter(private val factory: RemoteViewsFactory) : BaseAdapter() {
        override fun getCount(): Int = factory.count
        override fun getItem(position: Int): Any = position
        override fun getItemId(position: Int): Long = factory.getItemId(position)
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val row = factory.getViewAt(position)!!
            // Marks the row as the child of a collection, as in the launcher's list, before apply
            // inflates it.
            row.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD)
            return row.apply(parent.context, parent)
        }
    }

    /**
     * Saves a pending task at 10:00 on the given day, or with no date when day is null. The items
     * are stored in order as a new checklist, and the metadata counts are left at 0.
     */
    private fun task(title: String, day: LocalDate?, items: List<String> = emptyList()): Note2 = runBlocking {
        val checklists = DbChecklistRepository.getInstance()
        // With no items the task has no checklist at all.
        val checklist = items.takeIf { it.isNotEmpty() }?.let {
            val list = checklists.createOrUpdateEntity(Checklist(id = "", title = "", deleted = false))
            items.forEachIndexed { order, item ->
                checklists.createOrUpdate(ChecklistItem(id = "", listId = list.id, title = item, completed = false, order = order, deleted = false))
            }
            ChecklistMetadata(list.id, 0, 0)
        }
        val note = Note(
            id = "", title = title, description = "", timestamp = day?.let { Timestamp.of(it, LocalTime.of(10, 0)) },
            completedAt = null, type = NoteType.TASK, taskStatus = NoteStatus.PENDING, priority = Priority.UNPRIORITZED,
            list = null, generatedBy = NoteKind.USER, deleted = false,
        )
        DbNoteRepository.getInstance().createOrUpdateNote(note.copy(checklist = checklist), newTags = emptySet(), removedTags = emptySet())
    }

    /**
     * Takes the next started activity off the shadow's queue, so a second call returns the one
     * after it, or null.
     */
    private fun nextStarted(): Intent = shadowOf(app).nextStartedActivity

    @Test
    fun settingsAreSavedForTheWidget() {
        val id = placeWidget()
        val activity = Robolectric.buildActivity(
            TimelineWidgetConfigureActivity::class.java,
            Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)
        ).setup().get()
        AppStart.settle()

        activity.findViewById<EditText>(R.id.date_range_from).setText("3")
        activity.findViewById<EditText>(R.id.date_range_to).setText("9")
        activity.findViewById<View>(R.id.save_cta).performClick()
        AppStart.settle()

        // The two fields are stored as the pair 3 to 9.
        assertEquals(3 to 9, SettingsPreferences.settings.getAppWidgetDates(id))
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun unplannedTasksListStartsWithItsHeaderThatOpensTheList() {
        task("Fix the bike", day = null)
        val id = placeWidget(WidgetMode.UNPLANNED_TASKS)

        // The list's first child is the header row.
        val header = list(id).getChildAt(0).findViewById<TextView>(R.id.header)
        assertEquals(app.getString(R.string.unplanned_tasks_screen_name), header.text.toString())
        header.performClick()
        AppStart.settle()

        // The header's click started an intent, and the app is started with it.
        val activity = AppStart.returningUser(nextStarted())
        assertTrue(activity.topScreen() is UnplannedTasksDestination)
    }

    @Test
    fun timelineListShowsChecklistItemsUnderTheirTask() {
        task("Pack for the trip", day = LocalDate.now(), items = listOf("passport", "charger"))
        val id = placeWidget(WidgetMode.TIMELINE)

        val rows = list(id).rows()
        val task = rows.indexOfFirst { it.contains("Pack for the trip") }
        // Each checklist item has a row of its own right under its task, holding only the item's
        // text.
        assertEquals(listOf("passport"), rows[task + 1])
        assertEquals(listOf("charger"), rows[task + 2])
    }

    @Test
    fun modeSelectorSwitchesTheWidgetToUnplannedNotes() {
        val id = placeWidget()
        widget(id).findViewById<View>(R.id.mode_selector).performClick()
        val intent = nextStarted()
        assertEquals(TimelineWidgetModeSelectorActivity::class.java.name, intent.component?.className)

        Robolectric.buildActivity(TimelineWidgetModeSelectorActivity::class.java, intent).setup()
        AppStart.settle()
        // tapText clicks the option and then settles.
        ShadowDialog.getLatestDialog().tapText(app.getString(R.string.appwidget_mode_unplanned_notes))

        // Both the stored mode and the rendered label have to change, so the widget was saved and
        // rendered again.
        assertEquals(WidgetMode.UNPLANNED_NOTES, SettingsPreferences.settings.getAppWidgetMode(id))
        assertEquals(
            app.getString(R.string.appwidget_mode_unplanned_notes),
            widget(id).findViewById<TextView>(R.id.mode_selector).text.toString()
        )
    }

    @Test
    fun optionsOpenTheWidgetSettings() {
        val id = placeWidget()
        widget(id).findViewById<View>(R.id.widget_more).performClick()

        Robolectric.buildActivity(TimelineWidgetOptionsSelectorActivity::class.java, nextStarted()).setup()
        AppStart.settle()
        ShadowDialog.getLatestDialog().tapText(app.getString(R.string.widget_settings))

        val settings = nextStarted()
        assertEquals(TimelineWidgetConfigureActivity::class.java.name, settings.component?.className)
        // -1 is returned only when the widget id extra is missing.
        assertEquals(id, settings.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1))
    }

    @Test
    fun taskIsMarkedDoneFromItsRow() {
        val task = task("Buy stamps", day = LocalDate.now())
        val id = placeWidget(WidgetMode.TIMELINE)

        val list = list(id)
        // The row is found by its text, since other tests' notes can come before it.
        val row = (0 until list.childCount).map { list.getChildAt(it) }.first { "Buy stamps" in texts(it) }
        // The check's click goes to the receiver; settle lets it store the new status.
        row.findViewById<View>(R.id.check).performClick()
        AppStart.settle()

        assertEquals(NoteStatus.DONE, runBlocking { DbNoteRepository.getInstance().loadNote(task.id) }?.taskStatus)
    }

    @Test
    fun addButtonOpensANewTaskInTheApp() {
        val id = placeWidget(WidgetMode.TIMELINE)
        widget(id).findViewById<View>(R.id.add_item).performClick()

        val activity = AppStart.returningUser(nextStarted())

        val route = activity.topScreen() as NoteRoute
        // A new task from the widget is dated today.
        assertEquals(LocalDate.now(), route.timestamp?.toLocalDate())
    }

    @Test
    fun timeChangeReloadsTheWidgetLists() {
        val id = placeWidget()
        // The recorded ids live in the companion object and survive between tests.
        ListReloads.ids.clear()

        app.sendBroadcast(Intent(Intent.ACTION_TIME_CHANGED))
        AppStart.settle()

        // Exactly this widget's list is reloaded, once.
        assertEquals(listOf(id), ListReloads.ids)
    }

    /** Records the lists that the app asks the launcher to reload. */
    @Implements(AppWidgetManager::class)
    class ListReloads : ShadowAppWidgetManager() {
        @Implementation
        protected fun notifyAppWidgetViewDataChanged(appWidgetIds: IntArray, viewId: Int) {
            // Only reloads of the timeline list are recorded.
            if (viewId == R.id.timeline) ids.addAll(appWidgetIds.toList())
        }

        companion object {
            val ids = mutableListOf<Int>()
        }
    }
}

/** The texts of each row of the list, shown or not. */
private fun ListView.rows(): List<List<String>> = (0 until childCount).map { texts(getChildAt(it)) }

/**
 * Depth-first: each TextView adds its text when the text is not blank, and views of other kinds
 * add nothing.
 */
private fun texts(view: View): List<String> = when (view) {
    is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
    is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}

/**
 * Clicks the first view, depth-first, whose text is exactly the given one; !! throws if none
 * matches.
 */
private fun android.app.Dialog.tapText(text: String) {
    fun find(view: View): View? = when {
        view is TextView && view.text.toString() == text -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it)) }
        else -> null
    }
    find(window!!.decorView)!!.performClick()
    AppStart.settle()
}
