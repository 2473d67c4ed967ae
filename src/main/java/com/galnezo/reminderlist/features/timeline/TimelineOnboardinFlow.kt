/*
 * Shows a three-step onboarding bottom sheet for the timeline screen. checkAndShow waits 1.5
 * seconds in a coroutine, then calls showFlow on the main thread, which returns early if the
 * fragment is no longer alive; otherwise it builds a non-cancelable sheet, shows it and records a
 * timestamp. Each step clears the shared step container, configures the two buttons and inflates
 * its own layout, and the primary button's handler opens the next step: intro, timeline mode
 * choice, then calendar import. The same dialog, container and buttons are passed through every
 * step.
 */
package com.galnezo.reminderlist.features.timeline

import android.content.Context
import android.view.LayoutInflater
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import app.theme.find
import app.theme.show
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.core.BaseFragment
import com.galnezo.reminderlist.core.UiActions.UiAction
import com.galnezo.reminderlist.features.calendar.sync.CalendarSyncScreen
import com.galnezo.reminderlist.features.timeline.widget.setupTimelineMode
import com.galnezo.reminderlist.features.user.prefs.AnalyticsTracker
import com.galnezo.reminderlist.settings.prefs.SettingsPreferences
import com.galnezo.reminderlist.util.runMain
import com.galnezo.reminderlist.widgets.BottomSheetFactory
import com.galnezo.reminderlist.widgets.OptionSelector
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class TimelineOnboardinFlow(
    private val fragment: BaseFragment,
    private val dispatch: (action: UiAction) -> Unit
) {

    /**
     * requireContext is called during construction, so the fragment must already be attached when
     * this flow is created.
     */
    private val context = fragment.requireContext()
    private val inflater = LayoutInflater.from(context)

    private fun showStepOne(dialog: BottomSheetDialog, layout: FrameLayout, cta1: Button, cta2: Button) {
        layout.removeAllViews()

        // Every step resets visibility, text and handlers of the buttons it uses, because the same
        // button views carry over from the previous step.
        cta1.show(true)
        cta1.setText(R.string.generic_next)

        // The secondary button stays hidden until the import step, so the first two steps offer no
        // way to close the sheet.
        cta2.show(false)

        inflater.inflate(R.layout.generic_onboarding_flow_step_layout, layout, true)

        layout.find<TextView>(R.id.info_header).setText(R.string.timeline_header)
        layout.find<ImageView>(R.id.info_image).setImageResource(R.drawable.ic_undraw_timeline_9u4u)
        layout.find<TextView>(R.id.info_content).setText(R.string.onboard_welcome_note_desc)

        cta1.setOnClickListener {
            showStepTwo(dialog, layout, cta1, cta2)
        }
    }

    private fun showStepTwo(dialog: BottomSheetDialog, layout: FrameLayout, cta1: Button, cta2: Button) {
        layout.removeAllViews()

        cta1.show(true)
        cta1.setText(R.string.generic_next)

        cta2.show(false)

        inflater.inflate(R.layout.timeline_onboarding_flow_step2_layout, layout, true)

        val optionSelector = layout.findViewById<OptionSelector>(R.id.options_selector)
        // The selector is wired with the flow's dispatch callback and the current
        // isTimelineDayMore setting.
        optionSelector.setupTimelineMode(dispatch, SettingsPreferences.settings.isTimelineDayMore())


        cta1.setOnClickListener {
            showImportStep(dialog, layout, cta1, cta2)
        }
    }

    private fun showImportStep(dialog: BottomSheetDialog, layout: FrameLayout, cta1: Button, cta2: Button) {
        layout.removeAllViews()

        cta1.show(true)
        cta1.setText(R.string.import_calendar_cta)
        cta1.setOnClickListener {
            // Dismisses first; if screen is null the sheet just closes without
            // navigating.
            dialog.dismiss()
            fragment.screen?.push(CalendarSyncScreen())
        }

        cta2.show(true)
        cta2.setText(R.string.banner_dismiss_cta)
        cta2.setOnClickListener {
            dialog.dismiss()
        }

        inflater.inflate(R.layout.generic_onboarding_flow_step_layout, layout, true)

        layout.find<TextView>(R.id.info_header).setText(R.string.calendar_sync_screen_name)
        layout.find<ImageView>(R.id.info_image).setImageResource(R.drawable.ic_undraw_events_2p66)
        layout.find<TextView>(R.id.info_content).setText(R.string.calendar_add_on_dialog_content)
    }

    private fun showFlow() {
        if (!fragment.isAlive()) return
        // show bottom sheets with first step
        val bottomDialog = BottomSheetFactory.create(context, R.layout.onboarding_flow_bottomsheet)

        val cta1 = bottomDialog.findViewById<Button>(R.id.cta_next)
        val cta2 = bottomDialog.findViewById<Button>(R.id.cta_skip)
        val layout = bottomDialog.findViewById<FrameLayout>(R.id.step_container)

        // If any of the three views is missing from the sheet layout, no step is set up and the
        // sheet stays cancelable, but it is still shown and the timestamp is still recorded.
        if (cta1 != null && cta2 != null && layout != null) {
            // Not cancelable, so back presses and outside taps do not close it; only the import
            // step buttons dismiss it.
            bottomDialog.setCancelable(false)

            showStepOne(bottomDialog, layout, cta1, cta2)
        }

        bottomDialog.show()

        AnalyticsTracker.instance.saveTimestamp("timeline_info_onboarding")
    }

    fun checkAndShow() {
        // GlobalScope ties the delayed show to no lifecycle, so the isAlive check in showFlow is
        // what skips it once the fragment is gone.
        GlobalScope.launch {
            // wait a little before showing onboarding
            delay(1_500)
            runMain {
                showFlow()
            }
        }
    }

}
