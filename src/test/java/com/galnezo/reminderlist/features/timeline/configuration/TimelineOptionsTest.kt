/*
 * Drives the timeline options screen through the UI, the way a user reaches it. The test stores a
 * timeline config, starts the app as a returning user and opens the options sheet from the "More"
 * button. It then picks "Timeline options" and checks that the switches show the stored values.
 * Finally it taps one switch and checks that the change is written back to the stored config.
 */
package com.galnezo.reminderlist.features.timeline.configuration

import androidx.appcompat.widget.SwitchCompat
import com.galnezo.reminderlist.AppStart
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.TestReflogApp
import com.galnezo.reminderlist.findShown
import com.galnezo.reminderlist.settings.prefs.SettingsPreferences
import com.galnezo.reminderlist.topFragment
import android.view.View
import android.widget.TextView
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/**
 * The timeline options screen, opened from the timeline's options sheet as a user opens it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestReflogApp::class)
class TimelineOptionsTest {

    @Test
    fun optionsShowTheStoredSettingsAndASwitchChangesOne() {
        val settings = SettingsPreferences.settings
        // The two fields get opposite values so each switch is checked in a different state; copy
        // keeps every other stored field as it was.
        settings.setTimelineConfig(settings.getTimelineConfig().copy(showNotes = false, showCompletedTasks = true))
        val activity = AppStart.returningUser()

        activity.window.decorView.first { it.contentDescription?.toString() == "More" }.performClick()
        AppStart.settle()
        // The options sheet is a dialog, so the entry is searched in the latest dialog's window,
        // not the activity's.
        ShadowDialog.getLatestDialog().window!!.decorView.first { it is TextView && it.text.toString() == "Timeline options" }.performClick()
        AppStart.settle()

        assertTrue(activity.topFragment() is ConfigurationFragment)
        val notes = activity.findViewById<SwitchCompat>(R.id.config_notes)
        assertFalse(notes.isChecked)
        assertTrue(activity.findViewById<SwitchCompat>(R.id.config_tasks).isChecked)
        notes.performClick()
        AppStart.settle()

        // Reads the config back from the stored settings, which shows the switch writes through
        // and does more than toggle its view.
        assertTrue(settings.getTimelineConfig().showNotes)
    }

    /**
     * Fails with every visible text of the searched tree when no shown view matches, so a failed
     * lookup reports what was on screen.
     */
    private fun View.first(predicate: (View) -> Boolean): View = findShown(predicate) ?: error("not shown: ${AppStart.texts(this)}")
}
