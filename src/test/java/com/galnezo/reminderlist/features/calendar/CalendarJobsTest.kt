/*
 * Runs the device-calendar features against CalendarStandInProvider, registered under
 * CalendarContract.AUTHORITY with READ_CALENDAR granted, so calendars and events inserted through
 * the content resolver are the ones the app reads. Each test inserts its rows and then calls
 * connectCalendars, which goes through settings, the Calendars screen and the add-on dialogs. It
 * then checks the outcome through DbCalendarRepository, WorkManager's test driver, the timeline,
 * or a widget broadcast. Labels are found with scrollTo and tapText, which scroll the first
 * visible RecyclerView that can still move and settle after each step.
 */
package com.galnezo.reminderlist.features.calendar

import android.Manifest
import android.content.ContentUris
import android.content.ContentValues
import android.provider.CalendarContract
import android.provider.CalendarContract.Calendars
import android.provider.CalendarContract.Events
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import com.android.providers.calendar.CalendarStandInProvider
import com.galnezo.reminderlist.AppStart
import com.galnezo.reminderlist.MainActivity
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.TestReflogApp
import com.galnezo.reminderlist.core.db.repository.DbCalendarRepository
import com.galnezo.reminderlist.features.appwidgets.AppWidgetBroadcastReceiver
import com.galnezo.reminderlist.features.appwidgets.BroadcastActions
import com.galnezo.reminderlist.features.calendar.sync.CalendarSyncFragment
import com.galnezo.reminderlist.features.calendar.widgets.StandaloneCalendarEventInstanceActivity
import com.galnezo.reminderlist.findText
import com.galnezo.reminderlist.openRoot
import com.galnezo.reminderlist.shownTexts
import com.galnezo.reminderlist.topFragment
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.threeten.bp.ZonedDateTime

/**
 * The device calendar jobs, over the calendar provider's stand-in. The
 * CALENDAR add-on is reached as a user reaches it, through the free trial its paywall offers. The
 * app's database lives for the whole run, so each test names its own calendars and events.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestReflogApp::class)
class CalendarJobsTest {

    private val app get() = RuntimeEnvironment.getApplication()
    private val calendars get() = DbCalendarRepository.getInstance()

    @Before
    fun deviceWithCalendars() {
        // Registered again before each test, so every test reads from a freshly set-up provider.
        Robolectric.setupContentProvider(CalendarStandInProvider::class.java, CalendarContract.AUTHORITY)
        // Granted on the application's shadow, so a permission check by the app finds it held.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR)
    }

    @Test
    fun connectingImportsTheCalendarsAndEachCanBeHiddenAndShown() {
        calendar("Work c1")
        val activity = connectCalendars()
        // Importing makes the calendar visible; each tap on its row flips appVisible, which is
        // read back from the repository.
        assertTrue(account("Work c1").appVisible)

        activity.tapText("Work c1")
        assertFalse(account("Work c1").appVisible)
        activity.tapText("Work c1")
        assertTrue(account("Work c1").appVisible)
    }

    @Test
    fun theBackgroundImportBringsNewEvents() {
        val home = calendar("Home c2")
        connectCalendars()
        // single fails unless exactly one piece of work is registered under calendar_sync.
        val work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("calendar_sync").get().single()
        assertEquals(WorkInfo.State.ENQUEUED, work.state)
        // The event is inserted after the import, so only the background run can bring it in.
        event(home, "Dentist c2", ZonedDateTime.now().plusDays(2))

        WorkManagerTestInitHelper.getTestDriver(app)!!.apply {
            // The test driver marks the constraints and the initial delay as met, which lets the
            // periodic work run.
            setAllConstraintsMet(work.id)
            setInitialDelayMet(work.id)
        }
        // The worker runs on its coroutine; the periodic work is enqueued again once it is done.
        repeat(50) { if (WorkManager.getInstance(app).getWorkInfoById(work.id).get()!!.state == WorkInfo.State.RUNNING) AppStart.settle() }

        // eventTitles covers today through 31 days ahead, so an event two days out falls inside.
        assertTrue(eventTitles().contains("Dentist c2"))
    }

    @Test
    fun importedEventsShowOnTheRunningTimeline() {
        // At noon today: the timeline shows the events of today and later days, whatever the hour.
        event(calendar("Team c3"), "Standup c3", ZonedDateTime.now().toLocalDate().atStartOfDay(ZonedDateTime.now().zone).plusHours(12))
        val activity = connectCalendars()
        // Two taps hide and then show the calendar again, leaving it visible after two changes.
        activity.tapText("Team c3")
        activity.tapText("Team c3")

        // The running timeline, kept since the start (and reset by each change), shows them.
        activity.openRoot("timeline")

        // scrollTo returns null if the title is still not found after its scrolls.
        assertNotNull(activity.scrollTo("Standup c3"))
    }

    @Test
    fun aWidgetTapOnAnEventOpensItsActionSheet() {
        val start = ZonedDateTime.now().plusHours(2)
        val id = event(calendar("Family c4"), "Dinner c4", start)
        connectCalendars()

        // The widget's row sends this (the stand-in's instance id is the event id).
        app.sendBroadcast(
            BroadcastActions.buildEventIntent(id, id, start.toEpochSecond()).setClass(app, AppWidgetBroadcastReceiver::class.java)
        )
        AppStart.settle()

        val opened = shadowOf(app).nextStartedActivity
        assertEquals(StandaloneCalendarEventInstanceActivity::class.java.name, opened.component?.className)
        // Builds the activity from the intent the receiver started, which shows its sheet in a
        // dialog.
        Robolectric.buildActivity(StandaloneCalendarEventInstanceActivity::class.java, opened).setup()
        AppStart.settle()
        assertTrue("Dinner c4" in AppStart.texts(ShadowDialog.getLatestDialog().window!!.decorView))
    }

    /**
     * Workspace → Calendars → "Import calendar": the add-on's sheet offers the free trial, which
     * the user starts; the import then starts.
     */
    private fun connectCalendars(): MainActivity {
        val activity = AppStart.returningUser()
        activity.openRoot("settings")
        activity.tapText("Calendars")
        assertTrue(activity.topFragment() is CalendarSyncFragment)
        activity.tap(R.id.sync_cta)
        // The add-on sheet's trial button leads to a confirmation dialog, whose positive button
        // starts the import.
        tapInDialog(R.id.free_trial_cta)
        tapInDialog(R.id.positive_cta)
        // The sync status label reads calendar_sync_started once the import has begun.
        assertEquals(app.getString(R.string.calendar_sync_started), activity.topFragment()!!.requireView().findViewById<TextView>(R.id.sync_status).text)
        return activity
    }

    /**
     * The same name is used as account, display name and owner; the new row's id comes back from
     * the inserted URI.
     */
    private fun calendar(name: String): Long = insert(
        Calendars.CONTENT_URI,
        ContentValues().apply {
            put(Calendars.ACCOUNT_NAME, name)
            put(Calendars.CALENDAR_DISPLAY_NAME, name)
            put(Calendars.OWNER_ACCOUNT, name)
        }
    )

    /**
     * The event lasts one hour from start, stored in epoch milliseconds with start's zone id.
     */
    private fun event(calendarId: Long, title: String, start: ZonedDateTime): Long = insert(
        Events.CONTENT_URI,
        ContentValues().apply {
            put(Events.CALENDAR_ID, calendarId)
            put(Events.TITLE, title)
            put(Events.DTSTART, start.toInstant().toEpochMilli())
            put(Events.DTEND, start.plusHours(1).toInstant().toEpochMilli())
            put(Events.EVENT_TIMEZONE, start.zone.id)
        }
    )

    /**
     * The !! throws if the provider returns no URI for the insert.
     */
    private fun insert(uri: android.net.Uri, values: ContentValues): Long =
        ContentUris.parseId(app.contentResolver.insert(uri, values)!!)

    /**
     * single needs exactly one account with that display name, which is why every test uses its
     * own names.
     */
    private fun account(name: String) = runBlocking { calendars.getAccounts() }.single { it.displayName == name }

    private fun eventTitles(): List<String> = runBlocking {
        // The window runs from midnight today in the system zone to 31 days later, across every
        // imported account.
        val today = ZonedDateTime.now().toLocalDate().atStartOfDay(ZonedDateTime.now().zone)
        calendars.getEvents(calendars.getAccounts(), today, today.plusDays(31)).map { it.title }
    }

    private fun MainActivity.tap(id: Int) {
        topFragment()!!.requireView().findViewById<View>(id).performClick()
        AppStart.settle()
    }

    private fun MainActivity.tapText(text: String) {
        val view = checkNotNull(scrollTo(text)) { "\"$text\" is not shown; shown: ${shownTexts()}" }
        // Climbs to the first clickable ancestor; first throws if there is none.
        generateSequence(view) { it.parent as? View }.first { it.isClickable }.performClick()
        AppStart.settle()
    }

    /** The label [text], once the screen's list is scrolled down to it as a user does. */
    private fun MainActivity.scrollTo(text: String): View? {
        val root = window.decorView
        var view = findText(root, text)
        repeat(20) {
            if (view == null) {
                // Each try scrolls the first visible list that can still move down by half the
                // window's height; with none left to scroll, the try only searches again.
                lists(root).firstOrNull { it.canScrollVertically(1) }?.scrollBy(0, root.height / 2)
                AppStart.settle()
                view = findText(root, text)
            }
        }
        return view
    }

    /**
     * Searches only shown views and does not look inside a RecyclerView it finds, so lists nested
     * in another list are skipped.
     */
    private fun lists(view: View): List<RecyclerView> = when {
        !view.isShown -> emptyList()
        view is RecyclerView -> listOf(view)
        view is ViewGroup -> (0 until view.childCount).flatMap { lists(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun tapInDialog(id: Int) {
        // Looks the button up in the most recently shown dialog, so it must be called after the
        // tap that opened that dialog.
        ShadowDialog.getLatestDialog().findViewById<View>(id).performClick()
        AppStart.settle()
    }
}
