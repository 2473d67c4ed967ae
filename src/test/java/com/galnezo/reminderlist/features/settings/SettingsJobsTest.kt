/*
 * Runs the settings jobs under Robolectric from the app's start, tapping rows by their shown text
 * with tap(), which fails listing every shown text when a label is missing. Results are read back
 * from SettingsPreferences, the database, an exported CSV in the cache directory, or a local HTTP
 * server. Before each test the entitlement store is cleared. The backup test starts a python3
 * server process, points the app at it through the "server" preferences, and syncs once. It then
 * wipes the database, signs out, signs in and syncs again, and checks that the note is restored.
 */
package com.galnezo.reminderlist.features.settings

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.galnezo.reminderlist.AppStart
import com.galnezo.reminderlist.MainActivity
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.ReflogApp
import com.galnezo.reminderlist.TestReflogApp
import com.galnezo.reminderlist.back
import com.galnezo.reminderlist.core.db.repository.DbNoteRepository
import com.galnezo.reminderlist.data.billing.EntitlementStore
import com.galnezo.reminderlist.data.model.priority.Priority
import com.galnezo.reminderlist.features.board.Timestamp
import com.galnezo.reminderlist.features.note.Note
import com.galnezo.reminderlist.features.note.NoteKind
import com.galnezo.reminderlist.features.note.NoteStatus
import com.galnezo.reminderlist.features.note.NoteType
import com.galnezo.reminderlist.features.purchases.PurchasesListFragment
import com.galnezo.reminderlist.features.settings.backup.platform.GoogleDriveFragment
import com.galnezo.reminderlist.features.settings.backup.service.GoogleDriveSyncService
import com.galnezo.reminderlist.features.settings.data.ExportDataFragment
import com.galnezo.reminderlist.features.settings.date.DateTimeSettingsFragment
import com.galnezo.reminderlist.features.settings.notifications.CustomizeNotificationsFragment
import com.galnezo.reminderlist.features.settings.task.TaskSettingsFragment
import com.galnezo.reminderlist.features.settings.themes.AppTheme
import com.galnezo.reminderlist.features.settings.themes.DisplayMode
import com.galnezo.reminderlist.features.settings.themes.ThemesState
import com.galnezo.reminderlist.features.settings.themes.resolve
import com.galnezo.reminderlist.features.settings.themes.ThemeSelectorFragment
import com.galnezo.reminderlist.features.settings.themes.ThemesFragment
import com.galnezo.reminderlist.features.task.repeating.list.RepeatingTaskListFragment
import com.galnezo.reminderlist.features.user.UserPageFragment
import com.galnezo.reminderlist.findText
import com.galnezo.reminderlist.openRoot
import com.galnezo.reminderlist.settings.prefs.SettingsPreferences
import com.galnezo.reminderlist.shownTexts
import com.galnezo.reminderlist.topFragment
import com.galnezo.reminderlist.util.DateFormatter
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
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
import org.threeten.bp.DayOfWeek
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalTime
import java.io.File

/**
 * The settings jobs (and the workspace's repeating-tasks row), each
 * from the program's start: the workspace, its "Settings" row, then the row of the job. The screen
 * is tall, so that every row of a list is laid out.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestReflogApp::class, qualifiers = "w360dp-h2400dp")
class SettingsJobsTest {

    /**
     * A getter, read afresh each time, so it always gives the running test's application.
     */
    private val app: Context get() = RuntimeEnvironment.getApplication()

    private fun text(id: Int) = app.getString(id)

    /** The entitlements outlive an earlier test's application: a user here owns nothing. */
    @Before
    fun ownNothing() = EntitlementStore.getInstance().clear()

    /**
     * Every settings test starts here. It fails early unless the Settings row led to
     * SettingsFragment.
     */
    private fun openSettings(): MainActivity {
        val activity = AppStart.returningUser()
        activity.openRoot("settings")
        activity.tap(text(R.string.timeline_option_settings_title))
        assertTrue(activity.topFragment() is SettingsFragment)
        return activity
    }

    @Test
    fun settingsListShowsItsRows() {
        val activity = openSettings()

        // A single snapshot of every text shown. Each assertion names the missing row text as its
        // message.
        val shown = activity.shownTexts()
        listOf(
            R.string.generic_premium, R.string.generic_themes_title, R.string.generic_select_language,
            R.string.date_time_settings_screen_title, R.string.task_settings_screen_title,
            R.string.settings_item_customize_notifications_title, R.string.settings_item_cloud_backup_title,
            R.string.settings_item_data_title, R.string.about_item_privacy_policy_title,
        ).forEach { assertTrue(text(it), shown.contains(text(it))) }
    }

    @Test
    fun premiumRowOpensThePurchases() {
        val activity = openSettings()

        activity.tap(text(R.string.generic_premium))

        // The premium row opens the purchases list inside the app rather than starting another
        // activity.
        assertTrue(activity.topFragment() is PurchasesListFragment)
    }

    @Test
    fun aboutRowOpensThePrivacyPolicy() {
        val activity = openSettings()

        activity.tap(text(R.string.about_item_privacy_policy_title))

        // The privacy policy opens through a chooser; its wrapped intent is the link itself.
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // Only getParcelableExtra(String), deprecated in newer APIs, is used here.
        @Suppress("DEPRECATION")
        val link = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_VIEW, link.action)
        // Only the link's ending is checked.
        assertTrue(link.dataString!!.endsWith("privacy-policy"))
    }

    @Test
    fun workspaceRepeatingTasksRowOpensTheirList() {
        val activity = AppStart.returningUser()
        activity.openRoot("settings")
        // Opening the root lands on the workspace page, where the repeating-tasks row sits.
        assertTrue(activity.topFragment() is UserPageFragment)

        activity.tap(text(R.string.repeating_tasks))

        assertTrue(activity.topFragment() is RepeatingTaskListFragment)
    }

    @Test
    fun themesRowAppliesALightTheme() {
        val activity = openSettings()
        activity.tap(text(R.string.generic_themes_title))
        assertTrue(activity.topFragment() is ThemesFragment)
        // The theme picked always differs from the current one, so the stored value must change
        // for the test to pass.
        val chosen = if (SettingsPreferences.settings.themeState.singleTheme == AppTheme.LIGHT) AppTheme.DARK else AppTheme.LIGHT

        activity.findViewById<View>(R.id.single_theme_container).performClick()
        AppStart.settle()
        assertTrue(activity.topFragment() is ThemeSelectorFragment)
        // The theme is chosen by its own name text in the selector, then applied with the apply
        // button.
        activity.tap(text(chosen.nameRes))
        activity.findViewById<View>(R.id.apply_theme_cta).performClick()
        AppStart.settle()

        assertEquals(chosen, SettingsPreferences.settings.themeState.singleTheme)
    }

    @Test
    fun timedThemeFollowsANightWithinOneDay() {
        val now = LocalTime.now()
        // The two nights never overlap, so at any time of the run at least one of them is day.
        listOf(LocalTime.of(1, 0) to LocalTime.of(5, 0), LocalTime.of(13, 0) to LocalTime.of(17, 0)).forEach { night ->
            val state = ThemesState(mode = DisplayMode.TIME_DAY_NIGHT, dayTheme = AppTheme.LIGHT, nightTheme = AppTheme.DARK, nightTime = night)
            // The time now counts as night when first <= now < second. At 14:30, for example, the
            // second night gives DARK and the first gives LIGHT.
            assertEquals(if (now >= night.first && now < night.second) AppTheme.DARK else AppTheme.LIGHT, state.resolve(app))
        }
    }

    @Test
    fun languageRowSavesTheChosenLanguage() {
        val activity = openSettings()

        activity.tap(text(R.string.generic_select_language))
        val sheet = ShadowDialog.getLatestDialog()
        val list = sheet.findViewById<RecyclerView>(R.id.options_container)
        // The second option of the sheet is chosen. The tall screen keeps its row laid out, so the
        // holder lookup is not null.
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        AppStart.settle()

        // Any non-empty stored value under "user_language" counts as saved.
        assertTrue(SettingsPreferences.settings.getString("user_language", "").isNotEmpty())
    }

    @Test
    fun weekStartIsSaved() {
        val activity = openSettings()
        activity.tap(text(R.string.date_time_settings_screen_title))
        assertTrue(activity.topFragment() is DateTimeSettingsFragment)

        activity.findViewById<View>(R.id.week_starts_container).performClick()
        AppStart.settle()
        // The label is formatted the way the app formats weekdays, so it matches the dialog's
        // text.
        val saturday = DateFormatter.getInstance().formatFullWeekday(DayOfWeek.SATURDAY)
        ShadowDialog.getLatestDialog().tapIn(saturday)

        // The stored value is DayOfWeek's number, 6 for Saturday, with 0 as the fallback when
        // nothing is stored. The row must also show the new day.
        assertEquals(DayOfWeek.SATURDAY.value, SettingsPreferences.settings.getInt("week_starts_on", 0))
        assertEquals(saturday, activity.findViewById<TextView>(R.id.week_starts_value).text.toString())
    }

    @Test
    fun taskDefaultReminderIsSaved() {
        val activity = openSettings()
        activity.tap(text(R.string.task_settings_screen_title))
        assertTrue(activity.topFragment() is TaskSettingsFragment)
        // The row's text before any choice, compared against once a reminder is picked.
        val none = activity.findViewById<TextView>(R.id.reminder_value).text.toString()

        activity.findViewById<View>(R.id.reminder_container).performClick()
        AppStart.settle()
        val options = ShadowDialog.getLatestDialog().findViewById<ViewGroup>(R.id.options_container)
        // Picks the third option of the sheet.
        options.getChildAt(2).performClick()
        AppStart.settle()

        assertNotNull(SettingsPreferences.settings.getDefaultReminder())
        assertTrue(activity.findViewById<TextView>(R.id.reminder_value).text.toString() != none)
    }

    @Test
    fun notificationSnoozeOptionIsSaved() {
        val activity = openSettings()
        activity.tap(text(R.string.settings_item_customize_notifications_title))
        assertTrue(activity.topFragment() is CustomizeNotificationsFragment)
        // Records the switch state so the check works whichever way it started.
        val snooze = activity.findViewById<CompoundButton>(R.id.snooze_option)
        val was = snooze.isChecked

        snooze.performClick()
        AppStart.settle()
        // Leaving the screen and opening it again reads the stored state rather than the switch's
        // own.
        activity.back()
        activity.tap(text(R.string.settings_item_customize_notifications_title))

        assertEquals(!was, activity.findViewById<CompoundButton>(R.id.snooze_option).isChecked)
    }

    @Test
    fun exportWithOnlyAFromDateWritesTheNotesFromThatDayOn() {
        val today = LocalDate.now()
        // Three notes at noon, on yesterday, today and tomorrow, so the export has one on each
        // side of the from-date.
        runBlocking {
            listOf("Export yesterday" to today.minusDays(1), "Export today" to today, "Export tomorrow" to today.plusDays(1))
                .forEach { (title, day) -> DbNoteRepository.getInstance().createNote(note(title, day), emptySet()) }
        }
        val activity = openSettings()
        activity.tap(text(R.string.settings_item_data_title))
        assertTrue(activity.topFragment() is ExportDataFragment)

        // Opens the from-date picker, and the confirm button takes whatever date the picker opens
        // on.
        activity.findViewById<View>(R.id.export_after_container).performClick()
        AppStart.settle()
        val picker = activity.topFragment()!!.parentFragmentManager.findFragmentByTag("date_picker") as DialogFragment
        picker.dialog!!.findViewById<View>(com.google.android.material.R.id.confirm_button).performClick()
        AppStart.settle()
        // The to-date stays at its "any date" label, so only the from-date limits the export.
        assertEquals(text(R.string.export_data_any_date), activity.findViewById<TextView>(R.id.export_before_value).text)
        activity.findViewById<View>(R.id.export_cta).performClick()
        AppStart.settle()

        // The export file is named after today's date in LocalDate's ISO form.
        val csv = File(app.cacheDir, "note_$today.csv").readText()
        assertTrue(csv.contains("Export today"))
        assertTrue(csv.contains("Export tomorrow"))
        assertFalse(csv.contains("Export yesterday"))
    }

    @Test
    fun driveBackupRestoresTheNotesOfTheBackup() {
        // The try/finally below destroys the server process even when an assertion fails.
        val server = DriveServer.start()
        try {
            // commit() writes synchronously, so the URL is in place before the backup screen
            // opens.
            app.getSharedPreferences("server", Context.MODE_PRIVATE).edit()
                .putString("drive_root_url", server.rootUrl).commit()
            // The note's id is kept to find its file on the server and to load it after the
            // restore.
            val noteId = runBlocking { DbNoteRepository.getInstance().createNote(note("Backed up", LocalDate.now()), emptySet()).id }
            val activity = openSettings()
            activity.tap(text(R.string.settings_item_cloud_backup_title))
            assertTrue(activity.topFragment() is GoogleDriveFragment)

            signInAndSync(activity)
            // Each backed-up note gives a server file whose name starts with the note's id.
            assertTrue(server.fileNames().any { it.startsWith(noteId) })

            // The data is lost (as on a new install), then the backup is restored: sign out, sign in again.
            runBlocking { withContext(Dispatchers.IO) { ReflogApp.getAppDatabase().clearAllTables() } }
            activity.findViewById<View>(R.id.signout_cta).performClick()
            AppStart.settle()
            (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            AppStart.settle()
            signInAndSync(activity)

            // Loading by the original id checks that the restore kept the id as well as the title.
            val restored = runBlocking { DbNoteRepository.getInstance().loadNote(noteId) }
            assertEquals("Backed up", restored?.title)
        } finally {
            server.stop()
        }
    }

    /** Signs in through the sign-in activity, confirms the dialog and runs the sync service it starts. */
    private fun signInAndSync(activity: MainActivity) {
        activity.findViewById<View>(R.id.signin_cta).performClick()
        AppStart.settle()
        // Sign-in is started for a result. That request's intent is used to build the sign-in
        // activity, whose result code and intent go back to MainActivity.
        val request = shadowOf(activity).nextStartedActivityForResult
        val hub = Robolectric.buildActivity(SignInHubActivity::class.java, request.intent).create().get()
        shadowOf(activity).receiveResult(request.intent, shadowOf(hub).resultCode, shadowOf(hub).resultIntent)
        AppStart.settle()
        assertEquals(Activity.RESULT_OK, shadowOf(hub).resultCode)
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        AppStart.settle()

        // The sync runs in the service started last, which is built from that intent and created
        // by hand.
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedService
        assertEquals(GoogleDriveSyncService::class.java.name, started.component?.className)
        val service = Robolectric.buildService(GoogleDriveSyncService::class.java, started).create().get()
        // Polls for up to 30 seconds, sleeping 100 ms and settling each round, until the service
        // stops itself.
        val deadline = System.currentTimeMillis() + 30_000
        while (!shadowOf(service).isStoppedBySelf && System.currentTimeMillis() < deadline) {
            Thread.sleep(100)
            AppStart.settle()
        }
        assertTrue(shadowOf(service).isStoppedBySelf)
    }

    /**
     * The id is left empty; createNote returns the note with the id it is stored under. Every note
     * here is a pending LOG from the user.
     */
    private fun note(title: String, day: LocalDate) = Note(
        id = "", title = title, description = "", timestamp = Timestamp.of(day, LocalTime.NOON),
        completedAt = null, type = NoteType.LOG, taskStatus = NoteStatus.PENDING, priority = Priority.UNPRIORITZED,
        list = null, generatedBy = NoteKind.USER, deleted = false,
    )

    private fun MainActivity.tap(label: String) {
        // The failure lists every text shown, which tells why a row label was not found.
        val view = findText(window.decorView, label) ?: error("'$label' is not shown: ${shownTexts()}")
        view.performClick()
        AppStart.settle()
    }

    private fun Dialog.tapIn(label: String) {
        (findText(window!!.decorView, label) ?: error("'$label' is not in the dialog")).performClick()
        AppStart.settle()
    }

    /** The Drive stand-in (stubs/drive-server), on a free port of this machine. */
    private class DriveServer(private val process: Process, port: Int) {
        /**
         * The server listens on the loopback address at the port it reported.
         */
        val rootUrl = "http://127.0.0.1:$port/"

        fun fileNames(): List<String> {
            // Lists the files of the appDataFolder space as raw JSON text.
            val list = java.net.URL(rootUrl + "drive/v3/files?spaces=appDataFolder").readText()
            // Pulls every "name" value out of that text; it matches only the form with one space
            // after the colon.
            return Regex("\"name\": \"([^\"]*)\"").findAll(list).map { it.groupValues[1] }.toList()
        }

        fun stop() = process.destroy()

        companion object {
            fun start(): DriveServer {
                // Port "0" lets the server pick a free port.
                val process = ProcessBuilder("python3", "stubs/drive-server/server.py", "0").start()
                // Blocks until the server prints its first line, which must be the port number
                // alone.
                val port = process.inputStream.bufferedReader().readLine().trim().toInt()
                return DriveServer(process, port)
            }
        }
    }
}
