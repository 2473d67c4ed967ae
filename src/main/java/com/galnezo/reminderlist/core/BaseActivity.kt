/*
 * Sets up shared activity behaviour: a router with four root back stacks tied to a bottom
 * navigation bar, a theme choice checked against a purchase validator, and subscriptions that live
 * only while the activity is in the foreground. onCreate initializes the subscriptions and the
 * publisher that onResume and onPause use, and subclasses must call createRouter before onResume,
 * topRoute or onSaveInstanceState touch router. The router and the bar drive each other: a root
 * change selects the bar item by key, and a bar tap asks the router to switch roots.
 */
package com.galnezo.reminderlist.core

import android.os.Bundle
import androidx.fragment.app.Fragment
import app.router.BackStack
import app.router.Router
import app.router.Screen
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.ReflogApp
import com.galnezo.reminderlist.core.events.Publisher
import com.galnezo.reminderlist.core.events.Subscriptions
import com.galnezo.reminderlist.core.networking.sync2.ForegroundSync
import com.galnezo.reminderlist.features.purchases.AddOnDialog
import com.galnezo.reminderlist.features.purchases.PurchaseValidator
import com.galnezo.reminderlist.features.settings.themes.getDefaultTheme
import com.galnezo.reminderlist.features.settings.themes.resolve
import com.galnezo.reminderlist.features.user.prefs.AnalyticsTracker
import com.galnezo.reminderlist.settings.prefs.SettingsPreferences
import com.galnezo.reminderlist.timeline.refresh.TimelineRefresher
import com.galnezo.reminderlist.util.DateFormatter
import com.galnezo.reminderlist.widgets.bottomnavigation.MenuItem as BottomNavItem
import com.galnezo.reminderlist.widgets.bottomnavigation.BottomNavigationBar

abstract class BaseActivity : com.galnezo.reminderlist.BaseActivity() {

    lateinit var router: Router
        private set
    private lateinit var subscriptions: Subscriptions
    private lateinit var userActivityPublisher: Publisher<Boolean>

    private var bottomNavBar: BottomNavigationBar? = null
    private var timelineRefresher: TimelineRefresher? = null

    private lateinit var featureGuard: PurchaseValidator

    protected fun createRouter(containerId: Int): Router {
        // The four root keys must match the bar item keys in setupBottomBar, because onRootChanged
        // selects the bar item by the root key and the bar passes item.key to switchRoot. Each
        // root change is also saved under last_selected_root.
        router = Router(
            activity = this,
            roots = listOf("timeline", "board", "unplanned_tasks", "settings").associateWith { BackStack() },
            containerId = containerId,
            onMovedTo = IgnoreScreenChange,
            onRemoved = IgnoreScreenPop,
            onRootChanged = { root ->
                bottomNavBar?.selectByKey(root)
                SettingsPreferences.settings.putString("last_selected_root", root)
            },
            onFinished = { finish() },
        )
        return router
    }

    protected fun restoreRouterState(savedInstanceState: Bundle?): Boolean {
        // Returns false when there is no saved state or no router bundle in it, so the caller can
        // build a fresh stack. The key must match the one written in onSaveInstanceState.
        val routerBundle = savedInstanceState?.getBundle("router") ?: return false
        router.restoreState(routerBundle)
        return true
    }

    /**
     * Throws if the router has no top route.
     */
    fun topRoute(): Screen<*> = router.getTopRoute()!!

    /**
     * Null when there is no top route or its controller is not cached.
     */
    fun currentFragment(): Fragment? = router.getTopRoute()?.peekCachedController()

    override fun onBackPressed() {
        // Default back handling, which may finish the activity, runs only when the router's
        // onBackPressed returns true.
        if (router.onBackPressed()) {
            super.onBackPressed()
        }
    }

    open fun setupBottomBar(): BottomNavigationBar {
        val menuItems = listOf(
            BottomNavItem("timeline", R.drawable.bottom_nav_timeline_ic, R.string.timeline_header),
            BottomNavItem("board", R.drawable.bottom_nav_board_ic, R.string.menu_board),
            BottomNavItem(
                "unplanned_tasks",
                R.drawable.bottom_nav_unplanned_tasks_ic,
                R.string.timeline_card_unplanned
            ),
            BottomNavItem(
                "settings",
                R.drawable.bottom_nav_workplace_ic,
                R.string.user_page_screen_title
            )
        )

        val nav = findViewById<BottomNavigationBar>(R.id.bottom_nav_bar)
        // Index 0, the timeline item, starts selected.
        nav.setItems(menuItems, 0)
        // forward is true when the new item lies to the right, e.g. moving from position 0 to 2. A
        // user tap asks the router to restore the root's saved state, and a programmatic selection
        // does not.
        nav.addSelectionListener { oldPosition, newPosition, item, fromUserClick ->
            val switched = router.switchRoot(
                rootKey = item.key,
                restoreState = fromUserClick,
                forward = newPosition > oldPosition
            )
            if (!switched) {
                // The router did not switch: remember the tapped root and restore the previous selection.
                SettingsPreferences.settings.putString("last_selected_root", item.key)
                bottomNavBar?.setSelectedIndex(oldPosition)
            }
        }

        // Stored so the router's onRootChanged callback can move the selection; until then that
        // callback does nothing.
        bottomNavBar = nav
        return nav
    }

    open fun onLoggedOutChanged(loggedOut: Boolean) {
    }

    override fun onUserInteraction() {
        super.onUserInteraction()
        // Each touch or key interaction is published as true to the callbacks added through
        // subscribeUserActivity, and onPause clears those callbacks.
        userActivityPublisher.publish(true)
    }

    fun subscribeUserActivity(subscription: (Boolean) -> Unit) =
        userActivityPublisher.subscribe(subscription)

    private fun refreshWidgets() {
        ReflogApp.requireInstance().refreshAppWidgets()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The validator must exist before the theme is chosen, and setTheme must run before
        // super.onCreate so the chosen theme applies to the views.
        featureGuard = PurchaseValidator.PurchaseValidatorFactory.create(this)
        val settings = SettingsPreferences.settings
        val theme = settings.themeState.resolve(this)

        // If the resolved theme fails the themes add-on check, the default theme is applied and
        // also written back as the selected theme.
        if (featureGuard.validateDirty(AddOnDialog.THEMES, theme.isLight)) {
            setTheme(theme.styleRes)
        } else {
            setTheme(getDefaultTheme().styleRes)
            settings.selectedTheme = getDefaultTheme()
        }

        super.onCreate(savedInstanceState)

        // Created after super.onCreate; onResume, onPause and onUserInteraction rely on these
        // being initialized.
        subscriptions = Subscriptions()
        userActivityPublisher = Publisher()

        AnalyticsTracker.instance.initialize()
        DateFormatter.setInstance(this)
    }

    override fun onResume() {
        super.onResume()

        router.updateBottomBar()

        subscriptions.add(
            ResultBus.defaultBus().subscribe("update timeline") {
                // Cancels the 'update timeline' result, then refreshes the home-screen widgets and
                // reports an edit to foreground sync.
                ResultBus.defaultBus().cancelResult("update timeline")

                refreshWidgets()
                ForegroundSync.onEdit()
            }
        )

        // Inside apply, this is the bus, which LogoutObserver uses to cancel the 'logged_out'
        // result; this@BaseActivity receives onLoggedOutChanged.
        ResultBus.defaultBus().apply {
            subscriptions.add(
                subscribe("logged_out",
                    LogoutObserver(
                        this,
                        true,
                        "logged_out",
                        this@BaseActivity
                    )
                )
            )
        }

        // The refresher is created once and kept across pause and resume cycles; only start and
        // stop follow the lifecycle.
        if (timelineRefresher == null) {
            timelineRefresher = TimelineRefresher(this)
        }

        timelineRefresher?.start()
        ForegroundSync.onResume(this)
    }

    override fun onPause() {
        super.onPause()

        // Removes every subscription added in onResume, along with the user-activity callbacks.
        // onResume adds the bus subscriptions again.
        subscriptions.clear()
        userActivityPublisher.clear()
        timelineRefresher?.stop()
        ForegroundSync.onPause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saved under 'router', the key restoreRouterState reads.
        outState.putBundle("router", router.saveState())
    }
}
