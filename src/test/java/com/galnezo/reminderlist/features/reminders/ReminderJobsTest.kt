/*
 * Runs the reminder features end to end under Robolectric. Most tests start MainActivity with
 * start(), store reminders through the repository with save(), then act through views, through
 * alarms fired on the shadow AlarmManager, or through notification PendingIntents. They then check
 * the database, the scheduled alarms and the posted notifications. Alarms are found by their
 * "reminder_id" extra and notifications by their title, so each test gives its reminders titles of
 * its own. After each step that hands work to the app, AppStart.settle() runs before the next
 * check, and the last two tests call ReminderMetadata and getValidity directly, with no activity.
 */
package com.galnezo.reminderlist.features.reminders

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.TimePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.galnezo.reminderlist.AppStart
import com.galnezo.reminderlist.MainActivity
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.ReflogApp
import com.galnezo.reminderlist.TestReflogApp
import com.galnezo.reminderlist.core.db.repository.DbNoteRepository
import com.galnezo.reminderlist.core.db.repository.DbReminderRepository
import com.galnezo.reminderlist.core.recycler.BinderAdapter
import com.galnezo.reminderlist.features.calendar.yearday.YearDay
import com.galnezo.reminderlist.features.note.Note2
import com.galnezo.reminderlist.features.note.NoteKind
import com.galnezo.reminderlist.features.note.NoteStatus
import com.galnezo.reminderlist.features.note.NoteType
import com.galnezo.reminderlist.features.reminders.details.ReminderDetailsPath
import com.galnezo.reminderlist.features.reminders.list.ReminderListFragment
import com.galnezo.reminderlist.features.reminders.list.ReminderListScreen
import com.galnezo.reminderlist.features.reminders.notification.FullScreenNotificationActivity
import com.galnezo.reminderlist.features.reminders.snooze.SnoozeActivity
import com.galnezo.reminderlist.features.settings.notifications.CustomizeNotificationsScreen
import com.galnezo.reminderlist.findText
import com.galnezo.reminderlist.notifications.NotificationRepository
import com.galnezo.reminderlist.open
import com.galnezo.reminderlist.openRoot
import com.galnezo.reminderlist.settings.prefs.SettingsPreferences
import com.galnezo.reminderlist.topFragment
import com.galnezo.reminderlist.topScreen
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.shadows.ShadowDialog
import org.threeten.bp.DayOfWeek
import org.threeten.bp.Instant
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalTime
import org.threeten.bp.ZoneId
import org.threeten.bp.ZonedDateTime

/**
 * The reminders and their notifications, through MainActivity as AppStart starts it and
 * through the PendingIntents of the alarms and notifications as the system fires them.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestReflogApp::class)
class ReminderJobsTest {

    /**
     * Each of these is a getter, so every use looks the application, repository or service up
     * again rather than keeping a value across calls.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val reminders get() = DbReminderRepository.getInstance()
    /**
     * The shadow's scheduledAlarms list is what alarmsOf filters and what fireAlarm takes its
     * alarm from.
     */
    private val alarms get() = shadowOf(app.getSystemService(AlarmManager::class.java))
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java))

    /** The app started and its start-up alarm work done. */
    private fun start(): MainActivity {
        // Returns the activity once AppStart has brought it up as for a user who has used the app
        // before.
        val activity = AppStart.returningUser()
        // Polls at most 100 times, 50 ms apart (about 5 seconds in all), until the default
        // reminder is marked added. Once the flag is true the remaining rounds skip the sleep. If
        // it never turns true, the loop just ends and start() goes on without failing.
        repeat(100) { if (!SettingsPreferences.settings.isDefaultReminderAdded()) Thread.sleep(50) }
        // The notification settings outlive the application of an earlier test: they get this one's, empty.
        NotificationRepository::class.java.getDeclaredField("prefs").apply { isAccessible = true }
            .set(NotificationRepository.instance, app.getSharedPreferences("notification_settings", Context.MODE_PRIVATE))
        // The activity is returned only after the wait and the preference swap, so every caller
        // sees the reset notification settings.
        return activity
    }

    /** Daily, or weekly on [weekdays] when given. */
    private fun save(title: String, time: LocalTime = LocalTime.of(8, 0), createNoteWhenDone: Boolean = true, weekdays: List<Int>? = null): ReminderModel =
        runBlocking {
            // One instant serves as both createdAt and updatedAt, so the two are equal on a fresh
            // save.
            val now = ZonedDateTime.now()
            // The time becomes seconds of the day, so 8:00 gives 28800. A null weekdays gives
            // DAILY, and any list gives WEEKLY, both starting today.
            val reminder = newReminder(time.toSecondOfDay(), if (weekdays == null) Recurrence.DAILY else Recurrence.WEEKLY, LocalDate.now())
            // The stored model that comes back carries the id which alarmsOf, stored and the list
            // helpers look the reminder up by.
            reminders.createOrUpdateReminder(
                reminder.copy(
                    title = title, enabled = true, createNoteWhenDone = createNoteWhenDone, createdAt = now, updatedAt = now,
                    metadata = weekdays?.let { reminder.metadata.copy(weekly = it) } ?: reminder.metadata,
                ),
                emptySet(), emptySet(),
            )
        }

    /**
     * This may be null; the tests apply !! where the reminder must still exist.
     */
    private fun stored(id: String) = runBlocking { reminders.loadReminder(id) }

    /**
     * An alarm belongs to a reminder when the intent saved in its PendingIntent has a matching
     * "reminder_id" extra. A reminder with a snooze alarm as well as its regular one yields both.
     */
    private fun alarmsOf(id: String): List<ShadowAlarmManager.ScheduledAlarm> = alarms.scheduledAlarms.filter {
        shadowOf(it.operation).savedIntent.getStringExtra("reminder_id") == id
    }

    /**
     * Opens the settings root, taps the reminders row by its title text, and casts the fragment
     * then on top. The cast throws if another screen opened.
     */
    private fun MainActivity.openReminderList(): ReminderListFragment {
        openRoot("settings")
        click(getString(R.string.generic_reminders_title))
        return topFragment() as ReminderListFragment
    }

    /** Taps the view that shows [text], scrolling the lists to it as a user does. */
    private fun MainActivity.click(text: String) {
        // The search starts over the whole window. Only if the text is absent are the
        // RecyclerViews scrolled.
        val lists = views(window.decorView).filterIsInstance<RecyclerView>()
        var view = findText(window.decorView, text)
        for (list in lists) {
            var position = 0
            // Scrolls one position at a time, idling the main looper so new rows get bound, until
            // the text shows or the adapter runs out. A row at position 7 turns up after positions
            // 0 to 7 are scrolled to.
            while (view == null && position < (list.adapter?.itemCount ?: 0)) {
                list.scrollToPosition(position++)
                shadowOf(Looper.getMainLooper()).idle()
                view = findText(window.decorView, text)
            }
        }
        // Fails with the missing text when no list brought it into view.
        view ?: error("no \"$text\" shows")
        var target: View = view
        // The matched view is often a plain text. The loop climbs to the nearest clickable
        // ancestor, and stops at the root when there is none.
        while (!target.isClickable && target.parent is View) target = target.parent as View
        target.performClick()
        AppStart.settle()
    }

    /**
     * Depth-first: each view comes before its children, so the decor view comes first.
     */
    private fun views(view: View): List<View> =
        listOf(view) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    /** The reminders the list holds, in its order. */
    private fun ReminderListFragment.listed(): List<ReminderModel> {
        val adapter = requireView().findViewById<RecyclerView>(R.id.recyclerview).adapter as BinderAdapter
        // mapNotNull drops adapter items that are not ReminderModel, so only reminder rows count
        // and their order is kept.
        return (0 until adapter.itemCount).mapNotNull { adapter.getItemAt(it) as? ReminderModel }
    }

    /** The row of [title], scrolled to as a user does. */
    private fun ReminderListFragment.row(title: String): View {
        val list = requireView().findViewById<RecyclerView>(R.id.recyclerview)
        val adapter = list.adapter as BinderAdapter
        // first throws when no row has this title.
        val position = (0 until adapter.itemCount).first { (adapter.getItemAt(it) as? ReminderModel)?.title == title }
        list.scrollToPosition(position)
        shadowOf(Looper.getMainLooper()).idle()
        // Scrolling and idling the looper before this lookup makes the holder bound, so !! holds
        // for a row that exists.
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** Arms [reminder] as every save does, and fires its alarm as the system does. */
    private fun ring(reminder: ReminderModel): Notification {
        // The Boolean from canHandle is ignored; the call is made for the alarm it schedules.
        AlarmReminderHandler(app).canHandle(reminder.toRepeatingReminder())
        // single() fails if the reminder has no alarm or more than one.
        alarms.fireAlarm(alarmsOf(reminder.id).single())
        // Settles up to 20 times while the notification is still missing, then fails with the
        // title if it never appears.
        repeat(20) { if (posted(reminder.title) == null) AppStart.settle() }
        return posted(reminder.title) ?: error("no notification for ${reminder.title}")
    }

    /**
     * Matches on the notification's title extra; the first match wins.
     */
    private fun posted(title: String): Notification? =
        notifications.allNotifications.firstOrNull { it.extras.getCharSequence(Notification.EXTRA_TITLE)?.toString() == title }

    /**
     * Throws unless exactly one action has the given string as its title, then returns that
     * action's PendingIntent.
     */
    private fun Notification.action(@StringRes title: Int) = actions.single { it.title == app.getString(title) }.actionIntent

    /** Turns the switch [id] of Settings > Notifications. */
    private fun MainActivity.switchNotificationOption(id: Int) {
        // The screen is opened afresh on each call, and the click flips the switch. Calling this
        // twice for one id turns the option back.
        open(CustomizeNotificationsScreen())
        topFragment()!!.requireView().findViewById<View>(id).performClick()
        AppStart.settle()
    }

    /**
     * Every date falls in 2025, which has no Feb 29. In it Mar 3 is a Monday and Mar 8 a Saturday.
     */
    private fun date(month: Int, day: Int) = LocalDate.of(2025, month, day)

    /**
     * The map of latest actions is keyed by reminder id; null means nothing was recorded for this
     * reminder.
     */
    private fun doneToday(id: String) = runBlocking(Dispatchers.IO) { reminders.getLatestUserActions()[id] }

    private fun notesTitled(title: String): List<Note2> = runBlocking(Dispatchers.IO) {
        // Raw SQL finds the ids of every note with the title, and each is then loaded through the
        // repository. Ids it cannot load are dropped.
        val db = ReflogApp.getAppDatabase().openHelper.readableDatabase
        val ids = db.query("SELECT id FROM note WHERE title = ?", arrayOf(title)).use { c ->
            generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList()
        }
        ids.mapNotNull { DbNoteRepository.getInstance().loadNote(it) }
    }

    @Test
    fun reminderListTurnsAReminderOffAndItsAlarmGoes() {
        val activity = start()
        val reminder = save("Water the plants")

        val list = activity.openReminderList()
        assertTrue(list.listed().any { it.id == reminder.id })
        // Saving already scheduled exactly one alarm for the reminder.
        assertEquals(1, alarmsOf(reminder.id).size)

        // Flipping the row's switch turns the reminder off through the list, not through its
        // details.
        list.row("Water the plants").findViewById<SwitchCompat>(R.id.toggle).performClick()
        AppStart.settle()

        assertFalse(stored(reminder.id)!!.enabled)
        // Turning the reminder off cancels its alarm as well as storing enabled = false.
        assertTrue(alarmsOf(reminder.id).isEmpty())
    }

    @Test
    fun remindersAreCreatedFromTheListUntilTheFourthMeetsThePurchaseCheck() {
        val activity = start()
        // Two of the 3 free reminders taken.
        runBlocking(Dispatchers.IO) { ReflogApp.getAppDatabase().reminderDao().deleteAll() }
        // With the table emptied, any reminder seeded at start is gone too, so these two and the
        // one added below make three.
        listOf("One", "Two").forEach { save(it) }
        val list = activity.openReminderList()

        // The add button opens the details screen, whose title is typed and saved with the done
        // button.
        list.requireView().findViewById<View>(R.id.add_cta).performClick()
        AppStart.settle()
        val details = activity.topFragment()!!.requireView()
        details.findViewById<EditText>(R.id.title).setText("Call mum")
        details.findViewById<View>(R.id.done_cta).performClick()
        AppStart.settle()

        // single() also proves the reminder was stored once only.
        val saved = runBlocking { reminders.getRepeatingReminders() }.single { it.title == "Call mum" }
        assertTrue(saved.enabled)
        assertEquals(1, alarmsOf(saved.id).size)
        assertTrue((activity.topFragment() as ReminderListFragment).listed().any { it.id == saved.id })

        // The add-on is not bought: the 4th offers it and saves nothing.
        activity.topFragment()!!.requireView().findViewById<View>(R.id.add_cta).performClick()
        AppStart.settle()
        // The fourth tap leaves the list on top: no details screen opened.
        assertTrue(activity.topScreen() is ReminderListScreen)
        val sheet = ShadowDialog.getLatestDialog()
        assertTrue(sheet.isShowing)
        assertNotNull(sheet.findViewById<View>(R.id.buy_cta))
        // Still three: the tap that met the purchase check stored nothing.
        assertEquals(3, runBlocking { reminders.getRepeatingReminders() }.size)
    }

    @Test
    fun reminderIsMovedToANewTimeThenDeleted() {
        val activity = start()
        val reminder = save("Take pills", LocalTime.of(8, 0))
        // As the timeline's reminder sheet opens it.
        activity.open(ReminderDetailsPath(reminder.id))
        val details = activity.topFragment()!!.requireView()

        // Tapping the time opens a TimePickerDialog. The new time is set on it and confirmed with
        // its positive button before the reminder is saved.
        details.findViewById<View>(R.id.reminder_time).performClick()
        (ShadowDialog.getLatestDialog() as TimePickerDialog).apply {
            updateTime(18, 30)
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        details.findViewById<View>(R.id.done_cta).performClick()
        AppStart.settle()

        assertEquals(LocalTime.of(18, 30), stored(reminder.id)!!.secondsOfDay)
        val alarm = alarmsOf(reminder.id).single()
        // The alarm's trigger time, read in the system zone, must also be 18:30, so the reschedule
        // kept up with the edit.
        assertEquals(LocalTime.of(18, 30), Instant.ofEpochMilli(alarm.triggerAtTime).atZone(ZoneId.systemDefault()).toLocalTime())

        activity.open(ReminderDetailsPath(reminder.id))
        // The delete action is found among the toolbar's views by its content description.
        val delete = views(activity.findViewById(R.id.toolbar)).first { it.contentDescription == activity.getString(R.string.cta_delete) }
        delete.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppStart.settle()

        // The row stays stored with its deleted flag set, and its alarm is cancelled.
        assertTrue(stored(reminder.id)!!.deleted)
        assertTrue(alarmsOf(reminder.id).isEmpty())
        // After deletion the details screen is no longer on top.
        assertFalse(activity.topScreen() is ReminderDetailsPath)
        // The database outlives this test: the deleted row goes, so a later test that rings a stored
        // reminder finds a live one.
        runBlocking(Dispatchers.IO) { ReflogApp.getAppDatabase().reminderDao().deleteById(reminder.id) }
    }

    @Test
    fun aWeeklyReminderLeftWithNoDayKeepsItsDayPickerShown() {
        val activity = start()
        // A weekly reminder with only the first of its seven day flags set.
        val reminder = save("Bins out", weekdays = listOf(1, 0, 0, 0, 0, 0, 0))
        activity.open(ReminderDetailsPath(reminder.id))
        val details = activity.topFragment()!!.requireView()
        val days = details.findViewById<View>(R.id.select_days_container)

        // The only selected day view is tapped again, which leaves no day selected.
        views(days).single { it.isSelected }.performClick()
        details.findViewById<View>(R.id.done_cta).performClick()
        AppStart.settle()

        // Refused for want of a day: the days stay on screen to be picked.
        assertEquals(View.VISIBLE, days.visibility)
        // The stored days are unchanged, which shows the save without a day was not applied.
        assertEquals(listOf(1, 0, 0, 0, 0, 0, 0), stored(reminder.id)!!.metadata.weekly)
    }

    @Test
    fun firedAlarmPostsTheReminderNotification() {
        start()
        val reminder = save("Stand up")

        val notification = ring(reminder)

        // Reminder notifications go to the "reminders" channel, with the done action before the
        // snooze action.
        assertEquals("reminders", notification.channelId)
        assertEquals(
            listOf(app.getString(R.string.notification_action_done), app.getString(R.string.notification_action_snooze)),
            notification.actions.map { it.title.toString() },
        )
        val tap = shadowOf(notification.contentIntent).savedIntent
        // Tapping the notification body opens MainActivity.
        assertEquals(MainActivity::class.java.name, tap.component?.className)
    }

    @Test
    fun doneOnTheNotificationRecordsItAndCreatesADoneTask() {
        start()
        val reminder = save("Drink water", createNoteWhenDone = true)
        val notification = ring(reminder)

        // Sends the done action's PendingIntent as the system would when it is tapped.
        notification.action(R.string.notification_action_done).send()
        AppStart.settle()

        assertNull(posted("Drink water"))
        assertNotNull(doneToday(reminder.id))
        // single() also fails if the done action made two notes.
        val task = notesTitled("Drink water").single()
        assertEquals(NoteType.TASK, task.type)
        assertEquals(NoteStatus.DONE, task.taskStatus)
        assertEquals(NoteKind.REMINDER, task.generatedBy)
    }

    @Test
    fun snoozeFromTheNotificationRingsAgainTenMinutesOn() {
        start()
        val reminder = save("Stretch")
        val notification = ring(reminder)

        // SnoozeActivity is built from the intent saved in the snooze action. setup() creates,
        // starts and resumes it, which shows the snooze choices dialog.
        val snooze = Robolectric.buildActivity(SnoozeActivity::class.java, shadowOf(notification.action(R.string.notification_action_snooze)).savedIntent).setup().get()
        AppStart.settle()
        // The ten-minute label is built the way the app formats it, so it matches the option
        // shown.
        val tenMinutes = app.getString(R.string.snooze_option_minutes, 10)
        findText(ShadowDialog.getLatestDialog().window!!.decorView, tenMinutes)!!.performClick()
        // The expected time is taken just after the tap, so the one-minute tolerance below covers
        // the delay.
        val at = System.currentTimeMillis() + 10 * 60_000
        AppStart.settle()

        // Of this reminder's alarms, the snooze is the one whose intent has "snooze" set to true.
        val again = alarmsOf(reminder.id).single { shadowOf(it.operation).savedIntent.getBooleanExtra("snooze", false) }
        assertTrue(Math.abs(again.triggerAtTime - at) < 60_000)
        assertNull(posted("Stretch"))
        assertTrue(snooze.isFinishing)
    }

    @Test
    fun dismissRemovesAPinnedReminderNotification() {
        val activity = start()
        // The option is switched on starting from the notification settings that start() just
        // reset.
        activity.switchNotificationOption(R.id.reminder_pinned)
        val notification = ring(save("Feed the cat"))
        // The ongoing flag marks the notification as pinned.
        assertTrue(notification.flags and Notification.FLAG_ONGOING_EVENT != 0)

        notification.action(R.string.notification_action_dismiss).send()
        AppStart.settle()

        assertNull(posted("Feed the cat"))
    }

    @Test
    fun fullScreenReminderIsMarkedDone() {
        val activity = start()
        activity.switchNotificationOption(R.id.reminder_fullscreen)
        // This reminder makes no note when done.
        val reminder = save("Leave for the train", createNoteWhenDone = false)
        val notification = ring(reminder)

        // The full-screen activity is built from the notification's full-screen intent and must
        // show the reminder's title.
        val screen = Robolectric.buildActivity(FullScreenNotificationActivity::class.java, shadowOf(notification.fullScreenIntent).savedIntent).setup().get()
        assertEquals("Leave for the train", screen.findViewById<TextView>(R.id.item_title).text.toString())
        screen.findViewById<View>(R.id.option_done).performClick()
        AppStart.settle()

        assertNotNull(doneToday(reminder.id))
        assertNull(posted("Leave for the train"))
        assertTrue(screen.isFinishing)
    }

    @Test
    fun quickAddSwitchPostsAndRemovesTheCreateTaskNotification() {
        val activity = start()

        activity.switchNotificationOption(R.id.create_task_option)
        // The quick-add notification is looked up by the tag "create_task" and the id 1308.
        val quickAdd = notifications.getNotification("create_task", 1308)
        assertNotNull(quickAdd)
        assertTrue(quickAdd.flags and Notification.FLAG_ONGOING_EVENT != 0)

        // Clicking the same switch again turns the option back off, which removes the
        // notification.
        activity.topFragment()!!.requireView().findViewById<View>(R.id.create_task_option).performClick()
        AppStart.settle()
        assertNull(notifications.getNotification("create_task", 1308))
    }

    @Test
    fun processStartSeedsTheDailyReminderAndArmsTheStoredOnes() {
        start()
        val stored = save("Morning run", LocalTime.of(6, 30))
        // A new install: the daily reminder was never seeded.
        SettingsPreferences.settings.setDefaultReminderAdded(false)
        // The ids from before the restart single out the reminder that start-up adds.
        val before = runBlocking { reminders.getRepeatingReminders() }.map { it.id }

        (app as ReflogApp).onCreate()
        repeat(100) { if (!SettingsPreferences.settings.isDefaultReminderAdded()) Thread.sleep(50) }

        // Exactly one alarm: the restart armed the stored reminder again without adding a second
        // alarm.
        assertEquals(1, alarmsOf(stored.id).size)
        val daily = runBlocking { reminders.getRepeatingReminders() }.single { it.id !in before }
        assertEquals(app.getString(R.string.daily_reminder_default_title), daily.title)
        assertEquals(LocalTime.of(9, 0), daily.secondsOfDay)
        // The seeded reminder has the first five day flags set and the last two not.
        assertEquals(listOf(1, 1, 1, 1, 1, 0, 0), daily.metadata.weekly)
        assertTrue(daily.enabled)
    }

    @Test
    fun blockedReminderChannelLeadsToItsSystemSettings() {
        val activity = start()
        val manager = app.getSystemService(NotificationManager::class.java)
        // Deleting the channel and creating it again at IMPORTANCE_NONE leaves it blocked.
        manager.deleteNotificationChannel("reminders")
        manager.createNotificationChannel(NotificationChannel("reminders", "Reminders", NotificationManager.IMPORTANCE_NONE))
        val settings = Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS)
        // A resolver for the channel settings intent is registered so that intent can resolve.
        shadowOf(app.packageManager).addResolveInfoForIntent(settings, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "com.android.settings"; name = "ChannelSettings" }
        })

        val list = activity.openReminderList()
        // With the channel blocked, the add button is hidden and the settings button is offered.
        assertFalse(list.requireView().findViewById<View>(R.id.add_cta).isShown)
        list.requireView().findViewById<View>(R.id.settings_cta).performClick()

        // The started intent targets the system settings of the "reminders" channel.
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS, opened.action)
        assertEquals("reminders", opened.getStringExtra(Settings.EXTRA_CHANNEL_ID))
    }

    @Test
    fun nextScheduledDateFollowsEachRepeatRule() {
        // Base rules; each case below copies them and changes only the field it tests.
        val rules = ReminderMetadata.defaultFor(DayOfWeek.MONDAY)
        // Argument order is repeat mode, start date, then the day the next date is counted from.
        fun next(mode: Recurrence, start: LocalDate, metadata: ReminderMetadata, today: LocalDate) =
            metadata.calculateNextScheduledDate(mode, start, today)

        // Every 3rd day from Mar 1: Mar 4, then Mar 7.
        assertEquals(date(3, 7), next(Recurrence.DAILY, date(3, 1), rules.copy(interval = 3), date(3, 5)))
        // Not started yet: its first day.
        assertEquals(date(3, 10), next(Recurrence.DAILY, date(3, 10), rules, date(3, 5)))
        // Mondays of every 2nd week from Monday Mar 3: Mar 17.
        assertEquals(date(3, 17), next(Recurrence.WEEKLY, date(3, 3), rules.copy(weekly = listOf(1, 0, 0, 0, 0, 0, 0), interval = 2), date(3, 5)))
        // The 31st in April: its last day.
        assertEquals(date(4, 30), next(Recurrence.MONTHLY, date(1, 1), rules.copy(daysOfMonth = setOf(31)), date(4, 10)))
        // Feb 29 in 2025: Feb 28.
        assertEquals(date(2, 28), next(Recurrence.YEARLY, LocalDate.of(2024, 1, 1), rules.copy(daysOfYear = setOf(YearDay(2, 29))), date(1, 10)))
        // Days picked out of order: the nearest one comes next, the 5th before the 20th, Jun 1 before Dec 25.
        assertEquals(date(3, 5), next(Recurrence.MONTHLY, date(1, 1), rules.copy(daysOfMonth = linkedSetOf(20, 5)), date(3, 3)))
        assertEquals(date(6, 1), next(Recurrence.YEARLY, LocalDate.of(2024, 1, 1), rules.copy(daysOfYear = linkedSetOf(YearDay(12, 25), YearDay(6, 1))), date(3, 5)))
    }

    @Test
    fun validityDecidesTheDaysAReminderRings() {
        // Builds an 8:00 reminder starting on Mar 1 and asks whether it is valid at 10:00 of the
        // given day in the system zone.
        fun ringsOn(day: LocalDate, mode: Recurrence, metadata: ReminderMetadata, enabled: Boolean = true, end: ZonedDateTime? = null) =
            newReminder(LocalTime.of(8, 0).toSecondOfDay(), mode, date(3, 1)).copy(metadata = metadata, enabled = enabled, endTimestamp = end)
                .getValidity(day.atTime(10, 0).atZone(ZoneId.systemDefault())).valid
        val rules = ReminderMetadata.defaultFor(DayOfWeek.MONDAY)

        // Every 3rd day from Mar 1.
        assertTrue(ringsOn(date(3, 4), Recurrence.DAILY, rules.copy(interval = 3)))
        // Mar 4 is 3 days after Mar 1, so it rings, while Mar 5 is 4 days after, which is not a
        // multiple of 3.
        assertFalse(ringsOn(date(3, 5), Recurrence.DAILY, rules.copy(interval = 3)))
        // Weekdays only: not on Saturday Mar 8.
        assertFalse(ringsOn(date(3, 8), Recurrence.WEEKLY, rules))
        // The 31st rings on the last day of a shorter month.
        assertTrue(ringsOn(date(4, 30), Recurrence.MONTHLY, rules.copy(daysOfMonth = setOf(31))))
        // Apr 29 is not the last day of April, so the 31st does not ring on it.
        assertFalse(ringsOn(date(4, 29), Recurrence.MONTHLY, rules.copy(daysOfMonth = setOf(31))))
        // Feb 29 rings on Feb 28 of a year without it (from a start the year before).
        assertTrue(newReminder(0, Recurrence.YEARLY, LocalDate.of(2024, 3, 1)).copy(enabled = true, metadata = rules.copy(daysOfYear = setOf(YearDay(2, 29))))
            .getValidity(date(2, 28).atTime(10, 0).atZone(ZoneId.systemDefault())).valid)
        // A disabled or ended reminder never rings.
        assertFalse(ringsOn(date(3, 4), Recurrence.DAILY, rules, enabled = false))
        // An end at midnight of Mar 3 is already past on Mar 4.
        assertFalse(ringsOn(date(3, 4), Recurrence.DAILY, rules, end = date(3, 3).atStartOfDay(ZoneId.systemDefault())))
    }
}
