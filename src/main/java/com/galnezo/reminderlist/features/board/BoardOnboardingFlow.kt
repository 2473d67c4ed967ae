/*
 * Shows a three-step onboarding bottom sheet for the board screen. checkAndShow waits 1.5 seconds
 * in a coroutine, then hands showFlow to runMain, which builds the sheet and opens the intro step.
 * Each step function clears the shared container, inflates the same step layout, fills in its
 * header, image and text, and rewires the two shared buttons to reach the neighbouring steps. The
 * next button on the last step dismisses the sheet and dispatches ListAction.Refresh.
 */
package com.galnezo.reminderlist.features.board

import android.view.LayoutInflater
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import app.theme.findView
import app.theme.show
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.core.BaseFragment
import com.galnezo.reminderlist.core.UiActions.UiAction
import com.galnezo.reminderlist.features.user.prefs.AnalyticsTracker
import com.galnezo.reminderlist.util.runMain
import com.galnezo.reminderlist.widgets.BottomSheetFactory
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class BoardOnboardingFlow
constructor(private val fragment: BaseFragment, private val dispatch: (UiAction) -> Unit) {

    // Read once at construction, so the fragment must already be attached; requireContext throws
    // otherwise.
    private val context = fragment.requireContext()
    private val inflater = LayoutInflater.from(context)

    // Every step replaces the click listeners on the same two buttons, so each button only runs
    // the handler set by the step now shown.
    private fun showIntroStep(dialog: BottomSheetDialog, layout: FrameLayout, buttonNext: Button, buttonPrev: Button) {
        // Clearing is needed because inflate attaches to the container; without it each step's
        // views would stack on the previous ones.
        layout.removeAllViews()
        inflater.inflate(R.layout.generic_onboarding_flow_step_layout, layout, true)

        layout.findView<TextView>(R.id.info_header).setText(R.string.board_list_screen_name)
        layout.findView<ImageView>(R.id.info_image).setImageResource(R.drawable.ic_undraw_scrum_board_cesn)
        layout.findView<TextView>(R.id.info_content).setText(R.string.onboard_board_definition)

        // The intro has no previous step, so the back button is hidden.
        buttonPrev.show(false)

        buttonNext.show(true)
        buttonNext.setText(R.string.generic_next)
        buttonNext.setOnClickListener {
            showProjectStep(dialog, layout, buttonNext, buttonPrev)
        }
    }

    private fun showProjectStep(dialog: BottomSheetDialog, layout: FrameLayout, buttonNext: Button, buttonPrev: Button) {
        layout.removeAllViews()
        inflater.inflate(R.layout.generic_onboarding_flow_step_layout, layout, true)

        layout.findView<TextView>(R.id.info_header).setText(R.string.project_header)
        layout.findView<ImageView>(R.id.info_image).setImageResource(R.drawable.ic_undraw_organizing_projects_0p9a)
        layout.findView<TextView>(R.id.info_content).setText(R.string.onboard_what_is_project)

        buttonPrev.show(true)
        buttonPrev.setText(R.string.generic_prev)
        buttonPrev.setOnClickListener {
            showIntroStep(dialog, layout, buttonNext, buttonPrev)
        }

        buttonNext.show(true)
        buttonNext.setText(R.string.generic_next)
        buttonNext.setOnClickListener {
            showPlanStep(dialog, layout, buttonNext, buttonPrev)
        }
    }

    private fun showPlanStep(dialog: BottomSheetDialog, layout: FrameLayout, buttonNext: Button, buttonPrev: Button) {
        layout.removeAllViews()
        inflater.inflate(R.layout.generic_onboarding_flow_step_layout, layout, true)

        layout.findView<TextView>(R.id.info_header).setText(R.string.timeline_action_add_draft)
        layout.findView<ImageView>(R.id.info_image).setImageResource(R.drawable.ic_undraw_to_do_list_re_9nt7)
        layout.findView<TextView>(R.id.info_content).setText(R.string.onboard_what_is_plan)

        buttonPrev.show(true)
        buttonPrev.setText(R.string.generic_prev)
        buttonPrev.setOnClickListener {
            showProjectStep(dialog, layout, buttonNext, buttonPrev)
        }

        buttonNext.show(true)
        buttonNext.setText(R.string.generic_next)
        // With the sheet not cancelable, this is the only way to close it: dismiss, then ask the
        // screen to refresh.
        buttonNext.setOnClickListener {
            dialog.dismiss()
            dispatch(ListAction.Refresh)
        }

    }

    private fun showFlow() {
        // The delayed call may run after the screen is gone, so nothing is shown when
        // fragment.isAlive() is false.
        if (!fragment.isAlive())
            return

        val flowSheet = BottomSheetFactory.create(context, R.layout.onboarding_flow_bottomsheet)
        // The steps are only set up when all views exist; the sheet is shown either way.
        run {
            val buttonNext = flowSheet.findViewById<Button>(R.id.cta_next) ?: return@run
            val buttonPrev = flowSheet.findViewById<Button>(R.id.cta_skip) ?: return@run
            val layoutContainer = flowSheet.findViewById<FrameLayout>(R.id.step_container) ?: return@run

            flowSheet.setCancelable(false)

            showIntroStep(flowSheet, layoutContainer, buttonNext, buttonPrev)
        }

        flowSheet.show()

        // Recorded on every show, even when the steps could not be set up.
        AnalyticsTracker.instance.saveTimestamp("board_onboarding_flow_event")
    }

    fun checkAndShow() {
        GlobalScope.launch {
            // This GlobalScope coroutine is not tied to the fragment's lifecycle, which is why
            // showFlow checks the fragment again.
            delay(1500)
            runMain {
                showFlow()
            }
        }
    }
}
