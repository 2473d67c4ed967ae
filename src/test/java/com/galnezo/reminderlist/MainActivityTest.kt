/*
 * Starts the app under Robolectric through AppStart, as a new or a returning user and sometimes
 * with an intent, then taps views or opens roots and lets the main looper settle before it checks
 * the result. Most checks read three things: the top screen key, the top fragment and the router's
 * current root. A test fails if the destination it expects is not where the checks look. The last
 * test also goes through ReminderAlarmReceiver and the notification manager's shadow, so it needs
 * the database that the first start seeds.
 */
package com.galnezo.reminderlist

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.widget.TextView
import com.galnezo.reminderlist.core.db.repository.DbReminderRepository
import com.galnezo.reminderlist.features.board.BoardListScreenKey
import com.galnezo.reminderlist.features.board.BoardScreenFragment
import com.galnezo.reminderlist.features.note.NoteExtras
import com.galnezo.reminderlist.features.note.NoteRoute
import com.galnezo.reminderlist.features.note.NoteType
import com.galnezo.reminderlist.features.note.unplanned.UnplannedTasksFragment
import com.galnezo.reminderlist.features.reminders.ReminderAlarmReceiver
import com.galnezo.reminderlist.features.reminders.details.ReminderDetailsPath
import com.galnezo.reminderlist.features.settings.data.DataPage
import com.galnezo.reminderlist.features.settings.data.ExportDataFragment
import com.galnezo.reminderlist.features.tags.select.TagListFragment
import com.galnezo.reminderlist.features.timeline.TimelineFragment
import com.galnezo.reminderlist.features.timeline.TimelineScreen
import com.galnezo.reminderlist.features.user.UserPageFragment
import com.galnezo.reminderlist.features.user.onboarding.SplashScreenFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/**
 * The program's start: the launcher, the splash of a first run, the four roots of the
 * bottom bar, a taskito:// link and a restored "bundled_history"; back to a kept screen, and an
 * intent that reaches the running app.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestReflogApp::class)
class MainActivityTest {

    @Test
    fun newUserPassesTheSplashToTheTimeline() {
        // The splash has to be on top before the tap, or the checks below would also pass for a
        // start that skipped onboarding.
        val activity = AppStart.newUser()
        assertTrue(activity.topFragment() is SplashScreenFragment)

        activity.findViewById<android.view.View>(R.id.cta).performClick()
        // The click's navigation is posted to the main looper, so nothing is on top until settle
        // runs it.
        AppStart.settle()

        // The screen key and the fragment are both checked, because the router's state and the
        // fragment manager could disagree.
        assertTrue(activity.topScreen() is TimelineScreen)
        assertTrue(activity.topFragment() is TimelineFragment)
        // The interactive onboarding is on for a new install: the timeline's intro sheet follows.
        Thread.sleep(1_600)
        // The sleep lets real time pass for work that the looper's clock does not drive; settle
        // then runs what was posted, and only after both can the sheet be the latest dialog.
        AppStart.settle()
        // getLatestDialog gives the last dialog shown, so the header text is what shows that it is
        // the timeline's sheet and not some other dialog.
        val sheet = ShadowDialog.getLatestDialog()
        assertEquals(activity.getString(R.string.timeline_header), sheet.findViewById<TextView>(R.id.info_header).text.toString())
    }

    @Test
    fun bottomBarOpensTheBoard() {
        // A returning user skips the splash and starts on the timeline, as the first check
        // asserts.
        val activity = AppStart.returningUser()
        assertTrue(activity.topFragment() is TimelineFragment)

        // openRoot takes the root's string id, the same id that router.getCurrentRoot gives back
        // below.
        activity.openRoot("board")

        assertEquals("board", activity.router.getCurrentRoot())
        assertTrue(activity.topFragment() is BoardScreenFragment)
    }

    @Test
    fun bottomBarOpensTheUnplannedTasks() {
        val activity = AppStart.returningUser()

        activity.openRoot("unplanned_tasks")

        assertEquals("unplanned_tasks", activity.router.getCurrentRoot())
        assertTrue(activity.topFragment() is UnplannedTasksFragment)
    }

    @Test
    fun bottomBarOpensTheUserPageAndGoesBackToTheTimeline() {
        val activity = AppStart.returningUser()

        activity.openRoot("settings")
        assertTrue(activity.topFragment() is UserPageFragment)

        // Going from "settings" back to "timeline" checks that roots can switch in both
        // directions, not only away from the start.
        activity.openRoot("timeline")
        assertEquals("timeline", activity.router.getCurrentRoot())
        assertTrue(activity.topFragment() is TimelineFragment)
    }

    @Test
    fun boardLinkOpensTheBoard() {
        // The board link has to set the root, the screen key and the fragment all at once.
        val activity = AppStart.returningUser(AppStart.linkIntent("taskito://board"))

        assertEquals("board", activity.router.getCurrentRoot())
        assertTrue(activity.topScreen() is BoardListScreenKey)
        assertTrue(activity.topFragment() is BoardScreenFragment)
    }

    @Test
    fun bundledHistoryOpensItsScreen() {
        val screen = NoteRoute(extra = NoteExtras(type = NoteType.TASK))
        // createIntent carries the screen inside the intent, and the activity must rebuild it from
        // there.
        val intent = MainActivity.createIntent(RuntimeEnvironment.getApplication(), screen)

        val activity = AppStart.returningUser(intent)

        val top = activity.topScreen()
        assertTrue(top is NoteRoute)
        assertEquals(NoteType.TASK, (top as NoteRoute).extra?.type)
        // The bundled screen opens over the default root; it does not switch the root.
        assertEquals("timeline", activity.router.getCurrentRoot())
    }

    @Test
    fun backFromTheTagPickerKeepsTheExportRange() {
        val activity = AppStart.returningUser()
        activity.open(DataPage())
        // The fragment is kept so that the check after back can test that it is the same instance.
        val export = activity.topFragment() as ExportDataFragment
        // "From": the date picker opens on today, and OK takes it.
        activity.findViewById<android.view.View>(R.id.export_after_container).performClick()
        AppStart.settle()
        // The picker is found by its "date_picker" tag; confirm_button is the Material date
        // picker's OK button.
        val picker = activity.supportFragmentManager.findFragmentByTag("date_picker") as androidx.fragment.app.DialogFragment
        picker.requireDialog().findViewById<android.view.View>(com.google.android.material.R.id.confirm_button).performClick()
        AppStart.settle()
        val range = listOf(R.id.export_after_value, R.id.export_before_value).map { activity.findViewById<TextView>(it).text.toString() }
        // At least one of the two fields must have left "any date", or the equality check after
        // back would prove nothing.
        assertNotEquals(List(2) { activity.getString(R.string.export_data_any_date) }, range)

        activity.findViewById<android.view.View>(R.id.export_tags_add).performClick()
        AppStart.settle()
        assertTrue(activity.topFragment() is TagListFragment)
        activity.back()

        // assertSame needs the very instance from before, not a fragment rebuilt in the same
        // state.
        assertSame(export, activity.topFragment())
        assertEquals(range, listOf(R.id.export_after_value, R.id.export_before_value).map { activity.findViewById<TextView>(it).text.toString() })
    }

    @Test
    fun notificationTapReachesTheRunningApp() {
        val app = RuntimeEnvironment.getApplication()
        val activity = AppStart.returningUser()
        // The daily reminder seeded at the first start rings (as a snooze, whatever the hour).
        val reminderId = runBlocking(Dispatchers.IO) { DbReminderRepository.getInstance().getAllReminderIds().first() }
        app.sendBroadcast(Intent(app, ReminderAlarmReceiver::class.java)
            .putExtra("reminder_id", reminderId).putExtra("snooze", true))
        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The receiver posts from a background coroutine.
        val end = System.currentTimeMillis() + 20_000
        while (shadowOf(manager).allNotifications.none { it.contentIntent != null } && System.currentTimeMillis() < end) AppStart.settle()
        // single throws if no such notification was posted or if more than one was.
        val posted = shadowOf(manager).allNotifications.single { it.contentIntent != null }

        // savedIntent is the intent inside the PendingIntent; the checks then read the activity
        // already started, not a new one.
        AppStart.deliver(shadowOf(posted.contentIntent).savedIntent)

        val top = activity.topScreen()
        assertTrue(top is ReminderDetailsPath)
        assertEquals(reminderId, (top as ReminderDetailsPath).reminderId)
    }
}
