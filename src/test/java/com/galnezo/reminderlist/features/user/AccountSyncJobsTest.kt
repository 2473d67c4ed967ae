/*
 * Exercises sign-up, sign-in, logout, password and PIN flows and the sync paths against a
 * SyncServer made for each test. Tests seed accounts and data by calling the server and the stores
 * directly, then either drive MainActivity through its views or run sync workers with
 * TestListenableWorkerBuilder. They assert on UserStore, the server's answers and raw SQL counts
 * in the app database. Requests and database work run on background threads, so waitUntil
 * alternates idling the main looper with real sleeps until a condition holds. tearDown stops the
 * updates queue and waits for networking threads to go quiet before it clears the user and closes
 * the server.
 */
package com.galnezo.reminderlist.features.user

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.galnezo.reminderlist.core.db.repository.DbNoteRepository
import com.galnezo.reminderlist.core.fcm.AppFirebaseMessageService
import com.galnezo.reminderlist.core.networking.sync2.SyncLogStore
import com.galnezo.reminderlist.data.billing.EntitlementStore
import com.galnezo.reminderlist.data.model.priority.Priority
import com.galnezo.reminderlist.features.note.Note
import com.galnezo.reminderlist.features.note.NoteKind
import com.galnezo.reminderlist.features.note.NoteStatus
import com.galnezo.reminderlist.features.stats.details.StatisticsScreen
import androidx.recyclerview.widget.RecyclerView
import com.galnezo.reminderlist.features.user.account.AccountAction
import com.galnezo.reminderlist.features.user.account.verify.VerificationScreen
import com.galnezo.reminderlist.features.user.login.UserLoginScreen
import com.galnezo.reminderlist.features.user.password.verify.VerifyPinPath
import com.galnezo.reminderlist.features.user.register.RegisterScreen
import com.galnezo.reminderlist.shownTexts
import org.robolectric.Robolectric
import org.threeten.bp.ZonedDateTime
import androidx.work.WorkManager
import androidx.work.testing.TestListenableWorkerBuilder
import com.galnezo.reminderlist.AppStart
import com.galnezo.reminderlist.MainActivity
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.ReflogApp
import com.galnezo.reminderlist.TestReflogApp
import com.galnezo.reminderlist.core.networking.sync.FullSyncWorker
import com.galnezo.reminderlist.core.networking.sync.PollingSyncWorker
import com.galnezo.reminderlist.core.networking.sync2.UpdatesQueue
import com.galnezo.reminderlist.features.note.NoteExtras
import com.galnezo.reminderlist.features.note.NoteRoute
import com.galnezo.reminderlist.features.note.NoteType
import com.galnezo.reminderlist.features.user.account.AccountPage
import com.galnezo.reminderlist.features.user.password.create.CreatePasswordPath
import com.galnezo.reminderlist.features.user.register.UserRegisterFragment
import com.galnezo.reminderlist.open
import com.galnezo.reminderlist.openRoot
import com.galnezo.reminderlist.topFragment
import com.galnezo.reminderlist.topScreen
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import java.util.UUID

/**
 * The account and its sync with the server stand-in: Google sign-up, logout,
 * password changes, the push queue, the poll, the full sync and the workers' scheduling.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestReflogApp::class)
class AccountSyncJobsTest {

    private val server = SyncServer()
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A fresh address each test, so each registration is new to the server.
     */
    private val email = "user-${UUID.randomUUID()}@example.com"

    @After
    fun tearDown() {
        // Stops the queue only if one was created during the test.
        UpdatesQueue.instanceOrNull?.stop()
        // Runs before the user is cleared and the server is closed, so a flush still in flight
        // ends against the live server.
        awaitSyncIdle()
        UserStore.getInstance().clearUser(false)
        server.close()
    }

    /** A flush that the queue started goes on in the background; it ends before the next test. */
    private fun awaitSyncIdle() {
        // Counts consecutive checks that found no networking thread; six in a row, about 600 ms,
        // ends the wait, and after 10 s it returns without failing.
        var quiet = 0
        val end = System.currentTimeMillis() + 10_000
        while (quiet < 6 && System.currentTimeMillis() < end) {
            // Any JVM thread with a frame from a class under the core.networking package counts as
            // busy.
            val busy = Thread.getAllStackTraces().values.any { trace ->
                trace.any { it.className.startsWith("com.galnezo.reminderlist.core.networking") }
            }
            quiet = if (busy) 0 else quiet + 1
            Thread.sleep(100)
        }
    }

    @Test
    fun googleSignUpWithANewAccountSignsInAndQueuesTheWorkers() {
        val activity = AppStart.newUserPastTheSplash()
        // Closes the intro sheet so the settings screen can be opened.
        AppStart.closeIntroSheet()
        activity.openRoot("settings")
        activity.findViewById<View>(R.id.sync_cta).performClick()
        AppStart.settle()
        assertTrue(activity.topFragment() is UserRegisterFragment)

        activity.findViewById<View>(R.id.google_sign_in).performClick()
        AppStart.settle()
        // This dialog is a framework AlertDialog, unlike the androidx dialogs cast in later tests.
        val dialog = ShadowDialog.getLatestDialog() as android.app.AlertDialog
        // Types the address into the first EditText found in the dialog's view tree.
        editText(dialog.window!!.decorView).setText(email)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Sign-up completes by starting a new activity, so its appearance marks the end of the
        // sign-up.
        waitUntil { shadowOf(activity).peekNextStartedActivity() != null }

        assertEquals(email, UserStore.getInstance().user?.email)
        // Sign-up starts the app anew; the workers are queued for the user.
        AppStart.returningUser(shadowOf(activity).nextStartedActivity)
        // Exactly one entry under each unique work name means each worker was queued once.
        assertEquals(1, WorkManager.getInstance(app).getWorkInfosForUniqueWork("polling_sync").get().size)
        assertEquals(1, WorkManager.getInstance(app).getWorkInfosForUniqueWork("full_sync").get().size)
        // The account is the server's now: the same Google account signs in (type 0).
        assertEquals(0, server.call("POST", "/login/google", """{"email":"$email"}""").getInt("type"))
    }

    @Test
    fun logoutEmptiesTheDatabase() {
        signedIn()
        // The note goes straight into the repository before the UI starts, so the database holds a
        // row for logout to remove.
        runBlocking { DbNoteRepository.getInstance().createOrUpdateNote(task("Task before logout", false), emptySet(), emptySet()) }
        val activity = AppStart.returningUser()

        activity.open(AccountPage())
        activity.findViewById<View>(R.id.logout).performClick()
        AppStart.settle()
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog)
            .getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Waits for both the sign-out and an empty note table, since they can finish at different
        // moments on background threads.
        waitUntil { !UserStore.getInstance().isSignedIn && count("SELECT COUNT(*) FROM note") == 0 }
    }

    @Test
    fun aRefusedTokenRefreshSignsOutAndOffersToLogInAgain() {
        signedIn()
        // The server knows neither token any more (another device's logout, an expiry).
        UserStore.getInstance().putEncrypted("access_token", "expired")
        UserStore.getInstance().putEncrypted("refresh_token", "expired")
        val activity = AppStart.returningUser()

        activity.openRoot("settings")
        // Waits for both the sign-out and a showing dialog; the dialog's texts are then checked
        // for the forced-logout title.
        waitUntil { !UserStore.getInstance().isSignedIn && ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        assertTrue(AppStart.texts(dialog.window!!.decorView).contains(app.getString(R.string.user_forced_logout_title)))
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppStart.settle()

        assertTrue(activity.topScreen() is UserLoginScreen)
    }

    @Test
    fun changePasswordThenLogInWithTheNewOne() {
        signedIn(password = "password-1")
        val activity = AppStart.returningUser()
        activity.open(AccountPage())
        activity.findViewById<View>(R.id.change_password).performClick()
        // The PIN must be on the server's list and the button enabled before the PIN is entered.
        waitUntil { server.pins(email).isNotEmpty() && activity.topView().findViewById<View>(R.id.cta).isEnabled }

        // The last PIN on the list is the most recent one mailed.
        activity.topView().findViewById<EditText>(R.id.pin).setText(server.pins(email).last())
        activity.topView().findViewById<View>(R.id.cta).performClick()
        activity.createNewPassword()
        // After the change, the old password gets code 400 from the server's login.
        assertEquals(400, server.login(email, "password-1").getInt("code"))
    }

    @Test
    fun anEditReachesTheServerWithoutAWorkerAndItsChecklistIsPushedOnce() {
        val token = signedIn()
        val activity = AppStart.returningUser()
        saveTask(activity, "Pushed task", "Pushed line 1", "Pushed line 2")

        // The queue flushes 10 s after the edit.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        // Polls the server's note list until the task's title appears in the answer.
        waitUntil { server.call("GET", "/notes?after=0", token = token).toString().contains("Pushed task") }
        // Both checklist lines must be marked with a synced_at time locally, not only present on
        // the server.
        waitUntil { count("SELECT COUNT(*) FROM checklist_item WHERE title LIKE 'Pushed line%' AND synced_at IS NOT NULL") == 2 }
        val pushed = serverChecklistItems(token)

        // A second flush after everything is synced must leave the server's checklist count
        // unchanged, showing the items were pushed once.
        runBlocking { UpdatesQueue.flushAll() }
        assertEquals(pushed, serverChecklistItems(token))
    }

    @Test
    fun aNoteAddedOnTheServerIsPulledByThePoll() {
        val token = signedIn()
        // Timestamps in the seeded note are in seconds since the epoch.
        val now = System.currentTimeMillis() / 1000
        val note = """{"id":"${UUID.randomUUID()}","title":"From another device","description":"","createdAt":$now,""" +
            """"updatedAt":$now,"type":1,"taskStatus":0,"priority":0,"autoGenerated":0}"""
        server.call("POST", "/notes", """{"notes":[{"note":$note}]}""", token)

        // Runs the worker's doWork directly, without WorkManager scheduling it.
        runBlocking { TestListenableWorkerBuilder<PollingSyncWorker>(app).build().doWork() }

        // Exactly one row shows the note was pulled once.
        assertEquals(1, count("SELECT COUNT(*) FROM note WHERE title = 'From another device'"))
    }

    @Test
    fun aFullSyncWithTagsCompletes() {
        val token = signedIn()
        val now = System.currentTimeMillis() / 1000
        val tag = """{"id":"${UUID.randomUUID()}","name":"From another device","description":"",""" +
            """"createdAt":$now,"updatedAt":$now}"""
        server.call("POST", "/tags", """{"tags":[$tag]}""", token)

        val result = runBlocking { TestListenableWorkerBuilder<FullSyncWorker>(app).build().doWork() }

        // The worker must report Success, not only have stored the tag.
        assertTrue(result is androidx.work.ListenableWorker.Result.Success)
        assertEquals(1, count("SELECT COUNT(*) FROM tags WHERE name = 'From another device'"))
    }

    @Test
    fun workspaceOffersTheSyncPromptAndOpensItsRows() {
        val activity = AppStart.returningUser(AppStart.linkIntent("taskito://workspace"))
        assertTrue(activity.topFragment() is UserPageFragment)
        assertTrue(activity.findViewById<View>(R.id.sync_cta).isShown)

        val rows = activity.findViewById<RecyclerView>(R.id.item_recyclerview)
        // Scrolls to the last row so the statistics row is laid out and can be found by its text.
        rows.scrollToPosition(rows.adapter!!.itemCount - 1)
        AppStart.settle()
        click(rows, app.getString(R.string.generic_statistics))

        assertTrue(activity.topScreen() is StatisticsScreen)
    }

    @Test
    fun forgottenPasswordIsResetWithTheMailedPin() {
        // The account exists only on the server; nothing is signed in here.
        server.register(email, "password-1")
        val activity = AppStart.returningUser()
        activity.open(UserLoginScreen.newSignIn)
        activity.topView().findViewById<View>(R.id.forgot_cta).performClick()
        AppStart.settle()

        activity.topView().findViewById<EditText>(R.id.email).setText(email)
        activity.topView().findViewById<View>(R.id.cta).performClick()
        waitUntil { activity.topScreen() is VerifyPinPath }
        activity.topView().findViewById<EditText>(R.id.pin).setText(server.pins(email).last())
        activity.topView().findViewById<View>(R.id.cta).performClick()
        activity.createNewPassword()
    }

    @Test
    fun aWrongPinKeepsTheAccountActionLocked() {
        signedIn()
        val activity = AppStart.returningUser()
        activity.open(VerificationScreen(AccountAction.CHANGE_PASSWORD))
        waitUntil { server.pins(email).isNotEmpty() && activity.topView().findViewById<View>(R.id.cta).isEnabled }

        // Picks whichever of two six-digit values differs from the last mailed PIN, so the entry
        // is wrong whatever was sent.
        val wrong = if (server.pins(email).last() == "000000") "111111" else "000000"
        activity.topView().findViewById<EditText>(R.id.pin).setText(wrong)
        activity.topView().findViewById<View>(R.id.cta).performClick()

        waitUntil { "The PIN is not valid" in activity.shownTexts() }
        // The screen stays on verification after the refusal and does not move to the next step.
        assertTrue(activity.topScreen() is VerificationScreen)
    }

    @Test
    fun workspaceFetchesTheAccountsEntitlement() {
        signedIn()
        // Clearing first means a non-null entitlement later can only come from a fetch during this
        // test.
        EntitlementStore.getInstance().clear()
        val activity = AppStart.returningUser()

        activity.openRoot("settings")

        // Opening settings as a signed-in user is the only step before the entitlement appears.
        waitUntil { EntitlementStore.getInstance().getEntitlement() != null }
    }

    @Test
    fun theTenthCompletedTaskIsCelebrated() {
        // Clears all tables so these are the only tasks; tasks 1 to 9 are done and task 10 is
        // pending.
        runBlocking(Dispatchers.IO) {
            ReflogApp.getAppDatabase().clearAllTables()
            (1..10).forEach { n -> DbNoteRepository.getInstance().createOrUpdateNote(task("Task $n", n < 10), emptySet(), emptySet()) }
        }
        val activity = AppStart.returningUser()
        activity.openRoot("unplanned_tasks")

        var row: View = textView(activity.window.decorView, "Task 10")
        // Walks up from the title's TextView to the first ancestor that contains a check view,
        // which is the task's row.
        while (row.findViewById<View>(R.id.check) == null) row = row.parent as View
        // Checking task 10 makes it the tenth completed task.
        row.findViewById<View>(R.id.check).performClick()
        waitUntil { ShadowDialog.getLatestDialog() != null }

        val sheet = ShadowDialog.getLatestDialog()
        // The sheet must show the completed-tasks message formatted with the count 10.
        assertTrue(AppStart.texts(sheet.window!!.decorView).contains(app.getString(R.string.onboard_x_tasks_completed, 10)))
    }

    @Test
    fun aNewFcmTokenReachesTheServerWithTheSignUp() {
        // Delivers a token to the messaging service before any account exists, so it has to be
        // sent along with the sign-up.
        Robolectric.buildService(AppFirebaseMessageService::class.java).create().get().onNewToken("fcm-token-1")
        val activity = AppStart.returningUser()
        activity.open(RegisterScreen.createRegisterScreen())

        activity.topView().findViewById<EditText>(R.id.email).setText(email)
        activity.topView().findViewById<EditText>(R.id.password).setText("password-1")
        activity.topView().findViewById<View>(R.id.create_cta).performClick()
        waitUntil { UserStore.getInstance().isSignedIn }

        val token = UserStore.getInstance().getString("access_token")
        // The server's profile for the new account must carry the token delivered before sign-up.
        assertEquals("fcm-token-1", server.call("GET", "/profile", token = token).getString("fcm_token"))
    }

    /** A user signed up on the server and signed in here, as the app stores a sign-in. */
    private fun signedIn(password: String = "password-1"): String {
        // Registers on the server, then stores the returned user id and both tokens the way a
        // sign-in does.
        val answer = server.call("POST", "/register", """{"email":"$email","password":"$password"}""")
        val store = UserStore.getInstance()
        store.saveUser(answer.getJSONObject("user").getString("id"), email)
        store.putEncrypted("access_token", answer.getString("access_token"))
        store.putEncrypted("refresh_token", answer.getString("refresh_token"))
        SyncLogStore.instance.clear()
        // Returns the access token so tests can call the server as this user.
        return answer.getString("access_token")
    }

    /**
     * An empty id; done tasks get a completion time and DONE status, pending ones neither.
     */
    private fun task(title: String, done: Boolean) = Note(
        id = "", title = title, description = "", timestamp = null, completedAt = if (done) ZonedDateTime.now() else null,
        type = NoteType.TASK, taskStatus = if (done) NoteStatus.DONE else NoteStatus.PENDING,
        priority = Priority.UNPRIORITZED, list = null, generatedBy = NoteKind.USER, deleted = false,
    )

    /** A task saved from the editor, with checklist lines. */
    private fun saveTask(activity: MainActivity, title: String, vararg lines: String) {
        activity.open(NoteRoute(extra = NoteExtras(type = NoteType.TASK)))
        activity.topView().findViewById<EditText>(R.id.title).setText(title)
        // Each line is added through the add-item sheet, which is saved and then dismissed before
        // the next line.
        lines.forEach { line ->
            activity.topView().findViewById<View>(R.id.note_checklist_add_item).performClick()
            AppStart.settle()
            val sheet = ShadowDialog.getLatestDialog()
            sheet.findViewById<EditText>(R.id.title).setText(line)
            sheet.findViewById<View>(R.id.save_cta).performClick()
            sheet.dismiss()
            AppStart.settle()
        }
        activity.topView().findViewById<View>(R.id.done_cta).performClick()
        // The editor's save runs in the background, so the wait ends only when the row exists.
        waitUntil { count("SELECT COUNT(*) FROM note WHERE title = '$title'") == 1 }
    }

    private fun serverChecklistItems(token: String): Int =
        server.call("GET", "/full_sync?after=0", token = token).getJSONArray("checklist_items").length()

    /**
     * requireView throws if the top fragment has no view yet.
     */
    private fun MainActivity.topView(): View = topFragment()!!.requireView()

    private fun count(sql: String): Int =
        ReflogApp.getAppDatabase().openHelper.readableDatabase.query(sql).use { it.moveToFirst(); it.getInt(0) }

    private fun textView(root: View, text: String): TextView = when {
        root is TextView && root.text?.toString() == text -> root
        // Depth-first search of children in order; runCatching drops each failed subtree, and
        // firstNotNullOf throws NoSuchElementException when no child matches.
        root is ViewGroup -> (0 until root.childCount).firstNotNullOf { i -> runCatching { textView(root.getChildAt(i), text) }.getOrNull() }
        else -> error("no $text")
    }

    private fun click(root: View, text: String) {
        textView(root, text).performClick()
        AppStart.settle()
    }

    private fun editText(view: View): EditText = when (view) {
        is EditText -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOf { i -> runCatching { editText(view.getChildAt(i)) }.getOrNull() }
        else -> error("no EditText")
    }

    /** The create-password screen that a right PIN leads to: a new password typed twice and sent, until the server takes it. */
    private fun MainActivity.createNewPassword() {
        waitUntil { topScreen() is CreatePasswordPath }
        topView().findViewById<EditText>(R.id.password).setText("password-2")
        topView().findViewById<EditText>(R.id.confirm).setText("password-2")
        topView().findViewById<View>(R.id.cta).performClick()
        // The new password is confirmed only once the server's login with it answers code 200.
        waitUntil { server.login(email, "password-2").getInt("code") == 200 }
    }

    /** Runs the main looper while the background threads (requests, database) work. */
    private fun waitUntil(condition: () -> Boolean) {
        // The wait fails with "timed out" after 20 s of real time.
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            // Advances the main looper by 100 ms so posted UI work and delays run, then sleeps 50
            // ms so background threads can progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(50)
        }
    }
}
