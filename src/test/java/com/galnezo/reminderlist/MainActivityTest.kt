package com.galnezo.reminderlist

import com.galnezo.reminderlist.features.board.BoardListScreenKey
import com.galnezo.reminderlist.features.board.BoardScreenFragment
import com.galnezo.reminderlist.features.note.NoteExtras
import com.galnezo.reminderlist.features.note.NoteRoute
import com.galnezo.reminderlist.features.note.NoteType
import com.galnezo.reminderlist.features.note.unplanned.UnplannedTasksFragment
import com.galnezo.reminderlist.features.timeline.TimelineFragment
import com.galnezo.reminderlist.features.timeline.TimelineScreen
import com.galnezo.reminderlist.features.user.UserPageFragment
import com.galnezo.reminderlist.features.user.onboarding.SplashScreenFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * The program's start (issue 4): the launcher, the splash of a first run, the four roots of the
 * bottom bar, a taskito:// link and a restored "bundled_history".
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestReflogApp::class)
class MainActivityTest {

    @Test
    fun newUserPassesTheSplashToTheTimeline() {
        val activity = AppStart.newUser()
        assertTrue(activity.topFragment() is SplashScreenFragment)

        activity.findViewById<android.view.View>(R.id.cta).performClick()
        AppStart.settle()

        assertTrue(activity.topScreen() is TimelineScreen)
        assertTrue(activity.topFragment() is TimelineFragment)
    }

    @Test
    fun bottomBarOpensTheBoard() {
        val activity = AppStart.returningUser()
        assertTrue(activity.topFragment() is TimelineFragment)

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

        activity.openRoot("timeline")
        assertEquals("timeline", activity.router.getCurrentRoot())
        assertTrue(activity.topFragment() is TimelineFragment)
    }

    @Test
    fun boardLinkOpensTheBoard() {
        val activity = AppStart.returningUser(AppStart.linkIntent("taskito://board"))

        assertEquals("board", activity.router.getCurrentRoot())
        assertTrue(activity.topScreen() is BoardListScreenKey)
        assertTrue(activity.topFragment() is BoardScreenFragment)
    }

    @Test
    fun bundledHistoryOpensItsScreen() {
        val screen = NoteRoute(extra = NoteExtras(type = NoteType.TASK))
        val intent = MainActivity.createIntent(RuntimeEnvironment.getApplication(), screen)

        val activity = AppStart.returningUser(intent)

        val top = activity.topScreen()
        assertTrue(top is NoteRoute)
        assertEquals(NoteType.TASK, (top as NoteRoute).extra?.type)
        assertEquals("timeline", activity.router.getCurrentRoot())
    }
}
