package com.galnezo.reminderlist

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.router.Screen
import com.galnezo.reminderlist.features.user.prefs.AnalyticsTracker
import com.galnezo.reminderlist.widgets.bottomnavigation.BottomNavigationBar
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/**
 * Starts the program under Robolectric as its users start it, for the tests of every job. A test
 * class runs with `@RunWith(RobolectricTestRunner::class)` and `@Config(application = TestReflogApp::class)`.
 *
 *     val activity = AppStart.returningUser()             // the timeline, as on every later start
 *     activity.openRoot("board")                          // a tap on the bottom bar
 *     activity.open(NoteRoute(noteId = id))               // a screen pushed as the app pushes it
 *     assertTrue(activity.currentFragment() is BoardScreenFragment)
 */
object AppStart {

    /** What a launcher sends. */
    fun launcherIntent(): Intent {
        val app = RuntimeEnvironment.getApplication()
        return app.packageManager.getLaunchIntentForPackage(app.packageName) ?: error("no launcher activity")
    }

    /** A taskito:// link, as another app or a widget sends it. */
    fun linkIntent(link: String): Intent {
        val app = RuntimeEnvironment.getApplication()
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link)).setPackage(app.packageName)
        // Resolved through the manifest's intent filters, as the system resolves it.
        val info = app.packageManager.resolveActivity(intent, 0)?.activityInfo ?: error("nothing handles $link")
        return intent.setClassName(info.packageName, info.name)
    }

    /**
     * Starts MainActivity for a user who opens the app for the first time: the splash shows
     * first. The journey of an earlier test in this process is forgotten.
     */
    fun newUser(intent: Intent = launcherIntent()): MainActivity {
        val tracker = AnalyticsTracker.instance
        // The tracker outlives the application of an earlier test; it keeps its own preferences.
        val prefs = AnalyticsTracker::class.java.getDeclaredField("prefs").apply { isAccessible = true }
        (prefs.get(tracker) as android.content.SharedPreferences).edit().clear().commit()
        return start(intent)
    }

    /**
     * Starts MainActivity for a user whose first run was set up before: the timeline shows.
     */
    fun returningUser(intent: Intent = launcherIntent()): MainActivity {
        AnalyticsTracker.instance.setVersion("version_2")
        // Its first run had no interactive onboarding: no onboarding sheet shows unless a test
        // turns it on (a new user of this process may have turned it on).
        AnalyticsTracker.instance.putString("interactive_onboarding", "v0")
        return start(intent)
    }

    /**
     * A first start past the splash's button, as a new user taps it: the timeline shows, and its
     * intro sheet 1.5 s later (the delay of a coroutine, not of the main looper).
     */
    fun newUserPastTheSplash(): MainActivity {
        val activity = newUser()
        activity.findViewById<View>(R.id.cta).performClick()
        settle()
        Thread.sleep(1_600)
        settle()
        return activity
    }

    /** Closes the timeline's intro sheet as a user does who wants neither offer: Next, Next, its dismiss button. */
    fun closeIntroSheet() {
        val sheet = ShadowDialog.getLatestDialog()
        listOf(R.id.cta_next, R.id.cta_next, R.id.cta_skip).forEach {
            sheet.findViewById<View>(it).performClick()
            settle()
        }
    }

    /** The running activity's controller, through which the system hands it a new intent. */
    private var controller: ActivityController<MainActivity>? = null

    private fun start(intent: Intent): MainActivity {
        val started = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        controller = started
        settle()
        return started.get()
    }

    /** An intent sent to the running app (launchMode singleTask): a notification, a widget, a link. */
    fun deliver(intent: Intent) {
        controller!!.newIntent(intent)
        settle()
    }

    /**
     * Runs what the main looper holds, giving the background threads (database, coroutines) time
     * between the steps.
     */
    fun settle() {
        val looper = shadowOf(Looper.getMainLooper())
        repeat(10) {
            looper.idle()
            Thread.sleep(20)
            looper.idleFor(Duration.ofMillis(500))
        }
        looper.idle()
    }

    /**
     * What reached the default uncaught-exception handler while [block] ran: a throw on a worker
     * thread, or in a coroutine, that on a device closes the app.
     */
    fun uncaughtDuring(block: () -> Unit): List<Throwable> {
        val uncaught = java.util.Collections.synchronizedList(mutableListOf<Throwable>())
        val before = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> uncaught.add(e) }
        try {
            block()
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before)
        }
        return uncaught
    }

    /** The texts shown under [view], in layout order. */
    fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}

/** Taps the bottom-bar item of the root [key] ("timeline", "board", "unplanned_tasks", "settings"). */
fun MainActivity.openRoot(key: String) {
    val keys = listOf("timeline", "board", "unplanned_tasks", "settings")
    findViewById<BottomNavigationBar>(R.id.bottom_nav_bar).getChildAt(keys.indexOf(key)).performClick()
    AppStart.settle()
}

/** Pushes [screen] onto the current root, as the app's own navigation does. */
fun MainActivity.open(screen: Screen<*>) {
    router.navigateTo(screen)
    AppStart.settle()
}

/** Back, as the system button sends it. */
fun MainActivity.back() {
    @Suppress("DEPRECATION")
    onBackPressed()
    AppStart.settle()
}

/** The screen on top of the current root. */
fun MainActivity.topScreen(): Screen<*>? = router.getTopRoute()

/** The fragment of the screen on top, once it is shown. */
fun MainActivity.topFragment(): Fragment? = currentFragment()

/** The texts that show in the window. */
fun MainActivity.shownTexts(): List<String> = AppStart.texts(window.decorView)

/** The first shown view under this one (itself included) that [match] accepts, depth first. */
fun View.findShown(match: (View) -> Boolean): View? = when {
    !isShown -> null
    match(this) -> this
    this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).findShown(match) }
    else -> null
}

/** The shown label [text] under [view]. */
fun findText(view: View, text: String): View? = view.findShown { it is TextView && it.text?.toString() == text }
