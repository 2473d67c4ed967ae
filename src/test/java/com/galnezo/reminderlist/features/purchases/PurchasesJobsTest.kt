/*
 * Walks the purchase screens from the app's start: the add_ons link to the showcase and on to the
 * purchases list, and settings to the theme selector and its paywall. Each test begins with
 * EntitlementStore cleared, and every navigation step asserts the expected top fragment, so a
 * failure names the screen that did not appear. Billing here lists the three plan ids in `plans`
 * and declines every purchase. The tests read the results back through the PurchaseValidator,
 * AppSettings and SettingsPreferences.settings.
 */
package com.galnezo.reminderlist.features.purchases

import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.galnezo.reminderlist.AppStart
import com.galnezo.reminderlist.MainActivity
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.TestReflogApp
import com.galnezo.reminderlist.data.billing.EntitlementStore
import com.galnezo.reminderlist.data.settings.AppSettings
import com.galnezo.reminderlist.features.purchases.showcase.ShowcaseScreenFragment
import com.galnezo.reminderlist.features.settings.SettingsFragment
import com.galnezo.reminderlist.features.settings.themes.AppTheme
import com.galnezo.reminderlist.features.settings.themes.ThemeSelectorFragment
import com.galnezo.reminderlist.features.settings.themes.ThemesFragment
import com.galnezo.reminderlist.features.settings.themes.lockedTitle
import com.galnezo.reminderlist.findShown
import com.galnezo.reminderlist.openRoot
import com.galnezo.reminderlist.settings.prefs.SettingsPreferences
import com.galnezo.reminderlist.shownTexts
import com.galnezo.reminderlist.topFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/**
 * The purchase jobs from the program's start, with Play Billing's stand-in:
 * it lists the products the app asks for, owns nothing and answers every purchase as not paid.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestReflogApp::class, qualifiers = "w360dp-h2400dp")
class PurchasesJobsTest {

    /**
     * A getter, so each use reads the current test's application.
     */
    private val app: Context get() = RuntimeEnvironment.getApplication()

    /**
     * The product ids, which the list is expected to show as text.
     */
    private val plans = listOf("sub_monthly", "sub_yearly", "sub_lifetime")

    /** The entitlements outlive an earlier test's application: a user here owns nothing. */
    @Before
    fun ownNothing() = EntitlementStore.getInstance().clear()

    /** taskito://add_ons opens the showcase; its button opens the purchases list. */
    private fun openPurchases(): MainActivity {
        val activity = AppStart.returningUser(AppStart.linkIntent("taskito://add_ons"))
        // Each step asserts its fragment, so a failure points at the screen that did not open.
        assertTrue(activity.topFragment() is ShowcaseScreenFragment)
        activity.findViewById<View>(R.id.continue_cta).performClick()
        AppStart.settle()
        assertTrue(activity.topFragment() is PurchasesListFragment)
        return activity
    }

    @Test
    fun purchasesListShowsTheProducts() {
        val activity = openPurchases()

        val shown = activity.shownTexts()
        plans.forEach { assertTrue("$it in $shown", shown.contains(it)) }
        // With products loaded, no error view shows and the subscribe button is visible.
        assertFalse(activity.findViewById<View>(R.id.error_view).isShown)
        assertTrue(activity.findViewById<View>(R.id.sub_cta).isShown)
    }

    @Test
    fun buyAnsweredNotPaidLeavesEveryAddOnLocked() {
        val activity = openPurchases()

        activity.findViewById<View>(R.id.sub_cta).performClick()
        // Only the looper is idled, not settled, so the declined snackbar is still on screen for
        // the next check.
        shadowOf(Looper.getMainLooper()).idle()

        // The answer shows for a moment (a snackbar), then the list reloads.
        assertTrue(activity.shownTexts().contains(app.getString(R.string.purchase_cancelled_message_2)))
        AppStart.settle()
        val guard = PurchaseValidator.PurchaseValidatorFactory.create(activity)
        // Every AddOnDialog value must still read as not purchased after the declined buy.
        AddOnDialog.values().forEach { assertFalse(it.name, guard.checkPurchased(it)) }
    }

    @Test
    fun reloadListsTheProductsAgain() {
        val activity = openPurchases()

        // tapDescribed does not settle, so the emptied list can be checked before billing answers
        // again.
        activity.tapDescribed(app.getString(R.string.uikit_toolbar_reload))
        // The lists empty at once, then billing is asked again.
        assertFalse(activity.shownTexts().contains(plans[0]))
        AppStart.settle()

        val shown = activity.shownTexts()
        plans.forEach { assertTrue("$it in $shown", shown.contains(it)) }
    }

    @Test
    fun freeTrialFromTheThemesPaywallAppliesTheChosenDarkTheme() {
        val activity = openThemeSelector()

        pickDeepSea(activity)
        val paywall = ShadowDialog.getLatestDialog()
        // The free trial button leads to a confirmation dialog, whose positive button starts the
        // trial.
        paywall.findViewById<View>(R.id.free_trial_cta).performClick()
        AppStart.settle()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.positive_cta).performClick()
        AppStart.settle()

        assertTrue(AppSettings(activity).isFreeTrialActive())
        // The chosen dark theme is applied only once the trial is active.
        assertEquals(AppTheme.DEEPSEA, SettingsPreferences.settings.themeState.singleTheme)
    }

    @Test
    fun darkThemeWithoutAddOnOrTrialShowsThePaywallAndStaysUnapplied() {
        val activity = openThemeSelector()
        // Taken before picking, so the check below shows that the cancelled paywall left the theme
        // as it was.
        val before = SettingsPreferences.settings.themeState.singleTheme

        pickDeepSea(activity)

        val paywall = ShadowDialog.getLatestDialog()
        assertTrue(paywall.isShowing)
        assertTrue(paywall.findViewById<View>(R.id.buy_cta).isShown)
        // The paywall is cancelled as a back press would close it, not through any of its buttons.
        paywall.cancel()
        AppStart.settle()
        assertEquals(before, SettingsPreferences.settings.themeState.singleTheme)
        assertTrue(activity.topFragment() is ThemeSelectorFragment)
    }

    private fun openThemeSelector(): MainActivity {
        val activity = AppStart.returningUser()
        activity.openRoot("settings")
        // The settings root shows an entry with this title, and it opens SettingsFragment.
        activity.tapText(app.getString(R.string.timeline_option_settings_title))
        assertTrue(activity.topFragment() is SettingsFragment)
        activity.tapText(app.getString(R.string.generic_themes_title))
        assertTrue(activity.topFragment() is ThemesFragment)
        // The single-theme entry opens the selector that the paywall tests need.
        activity.findViewById<View>(R.id.single_theme_container).performClick()
        AppStart.settle()
        assertTrue(activity.topFragment() is ThemeSelectorFragment)
        return activity
    }

    /** DEEPSEA is dark and not free: its title carries the lock while no add-on or trial allows it. */
    private fun pickDeepSea(activity: MainActivity) {
        // The title is matched exactly as the selector shows it, with the lock, since tapText
        // compares whole texts.
        activity.tapText(AppTheme.DEEPSEA.lockedTitle(activity, true))
        activity.findViewById<View>(R.id.apply_theme_cta).performClick()
        AppStart.settle()
    }

    private fun MainActivity.tapText(label: String) {
        (window.decorView.findShown { it is TextView && it.text.toString() == label }
            ?: error("'$label' is not shown: ${shownTexts()}")).performClick()
        AppStart.settle()
    }

    /**
     * Unlike tapText, this does not settle; callers settle when they need to.
     */
    private fun MainActivity.tapDescribed(description: String) {
        (window.decorView.findShown { it.contentDescription?.toString() == description }
            ?: error("nothing described '$description'")).performClick()
    }
}
