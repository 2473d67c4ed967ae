package com.galnezo.reminderlist

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import app.router.PathEntry
import app.router.PathList
import app.router.Screen
import app.theme.emptyAsNull
import com.galnezo.reminderlist.core.BaseActivity
import com.galnezo.reminderlist.core.DeepLinkRouter
import com.galnezo.reminderlist.core.path.PathKind
import com.galnezo.reminderlist.features.board.BoardListScreenKey
import com.galnezo.reminderlist.features.note.toNoteDetails
import com.galnezo.reminderlist.features.note.unplanned.UnplannedTasksDestination
import com.galnezo.reminderlist.features.note.unplanned.toNotesPath
import com.galnezo.reminderlist.features.note.unplanned.toUnplannedTasksPath
import com.galnezo.reminderlist.features.reminders.details.toReminderDetailsPath
import com.galnezo.reminderlist.features.timeline.TimelineScreen
import com.galnezo.reminderlist.features.user.UserPageKey
import com.galnezo.reminderlist.features.user.login.UserLoginScreen
import com.galnezo.reminderlist.features.user.onboarding.OnboardingHelper
import com.galnezo.reminderlist.features.user.onboarding.SplashScreenKey
import com.galnezo.reminderlist.features.user.prefs.AnalyticsTracker
import com.galnezo.reminderlist.notifications.NotificationHelper
import com.galnezo.reminderlist.widgets.dialogs.ConfirmationType
import com.galnezo.reminderlist.widgets.dialogs.showConfirmationDialog

/**
 * The launcher activity: the four roots of the bottom bar, each with its own back stack. On a
 * fresh start it opens what the intent asks for: a taskito:// link, a "deeplink" extra or the
 * screens of a "bundled_history".
 */
class MainActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.main_activity_layout)

        createRouter(R.id.fragment_container)
        setupBottomBar()

        if (restoreRouterState(savedInstanceState)) {
            router.initializeRoot(router.getCurrentRoot())
            return
        }

        // A new user meets the splash first; it replaces itself with the timeline.
        val onboardingHelper = OnboardingHelper(AnalyticsTracker.instance)
        val isNewUser = onboardingHelper.isNewUser()
        if (isNewUser) onboardingHelper.applyOnboardingFlow()
        router.setRouteIfEmpty(TIMELINE, if (isNewUser) SplashScreenKey() else TimelineScreen())
        router.setRouteIfEmpty("board", BoardListScreenKey())
        router.setRouteIfEmpty("unplanned_tasks", UnplannedTasksDestination(root = true))
        router.setRouteIfEmpty("settings", UserPageKey())
        // Back on a root that holds one screen returns to the timeline.
        router.setPendingRoot(TIMELINE)
        router.initializeRoot(TIMELINE)

        handleIntent(intent)
    }

    /**
     * The "logged_out" result: true after a forced logout (a token refresh the server refused),
     * which tells the user and offers to log in again.
     */
    override fun onLoggedOutChanged(loggedOut: Boolean) {
        if (loggedOut) showConfirmationDialog(ConfirmationType.ForcedLogout) { router.navigateTo(UserLoginScreen.newSignIn) }
    }

    /** A tap on a notification, a widget or a link while the app runs (launchMode singleTask). */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        handleIntent(intent)
    }

    private fun handleIntent(intent: Intent) {
        if (intent.action == Intent.ACTION_VIEW) {
            intent.data?.let { DeepLinkRouter.resolve(it) }?.let { open(it) }
        }

        val extras = intent.extras ?: return
        extras.getString("deeplink", "").emptyAsNull()
            ?.let { DeepLinkRouter.resolve(Uri.parse(it)) }
            ?.let { open(it) }

        extras.getBundle("bundled_history")?.let { history ->
            PathList(history).getEntries().mapNotNull { it.toScreen() }.forEach { open(it) }
        }

        when (extras.getString("type")) {
            "open_note", "open_reminder" -> NotificationHelper.handleIntentExtras(this, extras)
        }
    }

    /**
     * A screen that seeds one of the roots switches to that root; any other is pushed onto the
     * current one.
     */
    private fun open(screen: Screen<*>) {
        val rootKey = router.findRootKey(screen)
        if (rootKey != null) {
            router.switchRoot(rootKey, false, true)
        } else {
            router.navigateTo(screen)
        }
    }

    private fun PathEntry.toScreen(): Screen<*>? = when (key) {
        PathKind.NOTE_PATH.path -> extras.toNoteDetails()
        PathKind.REMINDER_PATH.path -> extras.toReminderDetailsPath()
        PathKind.UNPLANNED_NOTES_PATH.path -> extras.toNotesPath()
        PathKind.UNPLANNED_TASKS_PATH.path -> extras.toUnplannedTasksPath()
        else -> null
    }

    companion object {
        private const val TIMELINE = "timeline"

        /**
         * Opens the app on the given screen, which travels as the "bundled_history".
         */
        fun createIntent(context: Context, screen: Screen<*>?): Intent {
            val intent = Intent(context, MainActivity::class.java)
            if (screen != null) {
                intent.putExtra("bundled_history", PathList().add(screen).toBundle())
            }
            return intent
        }

        /**
         * Starts the app anew in a task of its own, so every screen before it goes.
         */
        fun start(activity: Activity, animate: Boolean) {
            val intent = Intent(activity, MainActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            activity.startActivity(intent)
            if (animate) {
                activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            }
        }

        /**
         * Starts the app anew on its first root, the timeline.
         */
        fun navigateToInbox(activity: Activity, animate: Boolean) = start(activity, animate)

        /**
         * Starts the app anew, e.g. so that every screen takes up a changed language.
         */
        fun restart(activity: Activity, animate: Boolean) = start(activity, animate)
    }
}
