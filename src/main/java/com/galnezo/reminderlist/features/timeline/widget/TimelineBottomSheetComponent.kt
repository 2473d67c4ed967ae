/*
 * Builds and shows the timeline options sheet and wires each control to an action. Mode changes
 * and the completed-tasks switch go through dispatch and close the sheet after 240 ms. The three
 * menu rows push a screen and close it at once, and the multiple-select row starts bulk selection.
 * setupTimelineMode can also be used on its own, where its dismiss defaults to a no-op.
 */
package com.galnezo.reminderlist.features.timeline.widget

import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import app.theme.DimensHelper
import app.theme.fromResource
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.core.BaseFragment
import com.galnezo.reminderlist.core.UiActions.UiAction
import com.galnezo.reminderlist.features.note.unplanned.UnfinishedTasksScreen
import com.galnezo.reminderlist.features.settings.SettingsScreen
import com.galnezo.reminderlist.features.timeline.TimelineAction
import com.galnezo.reminderlist.features.timeline.configuration.ConfigurationScreen
import com.galnezo.reminderlist.settings.prefs.AppPreferences
import com.galnezo.reminderlist.util.withDelay
import com.galnezo.reminderlist.widgets.OptionSelector
import com.galnezo.reminderlist.widgets.ViewBinder
import com.galnezo.reminderlist.widgets.topsheet.TopSheetFactory

/**
 * Handles logic for timeline bottom sheet aka option menu
 */
fun BaseFragment.showTimelineBottomSheet3(
    preferences: AppPreferences,
    startBulkSelection: () -> Unit,
    dispatch: (UiAction) -> Unit
) {
    val bottomSheet = TopSheetFactory.createTopSheet(
        requireContext(), R.layout.timeline_bottom_sheet_3_layout
    )

    // If this container is missing, nothing is wired and the sheet is never shown.
    val content = bottomSheet
        .findViewById<ViewGroup>(R.id.bottomsheet_container) ?: return


    // The config is read once when the sheet opens, and the switch shows that snapshot.
    val config = preferences.getTimelineConfig()

    // ── Timeline mode selector ─────────────────────────────
    val optionSelector = content.findViewById<OptionSelector>(R.id.options_selector)

    fun dismiss() = withDelay(240) { bottomSheet.dismiss() }
    optionSelector.setupTimelineMode(dispatch, preferences.isTimelineDayMore()){ dismiss() }

    // ── Config checkbox ────────────────────────────────────
    val chkTasks = content.findViewById<SwitchCompat>(R.id.config_tasks)
    chkTasks.isChecked = config.showCompletedTasks
    chkTasks.setOnClickListener {
        // A switch toggles before its click listener runs, so isChecked already holds the new
        // value.
        dispatch(TimelineAction.ToggleShowCompletedTasks(chkTasks.isChecked))
        // close view after short delay
        withDelay(240) { bottomSheet.dismiss() }
    }

    // ── Other menu items (config, settings, etc.) ──────────
    val padding = DimensHelper.dpToPx(requireContext(), 20)

    // The screens are created when the sheet opens, and any row missing from the layout is
    // skipped.
    listOf(
        R.id.config_item to ConfigurationScreen(),
        R.id.settings to SettingsScreen(),
        R.id.overdue_item to UnfinishedTasksScreen()
    ).forEach { (viewId, screen) ->
        bottomSheet.findViewById<TextView>(viewId)?.apply {
            setPadding(padding, padding, padding, padding)
            setOnClickListener {
                // When there is no screen host, nothing is pushed, but the sheet still closes.
                getScreen()?.push(screen)
                bottomSheet.dismiss()
            }
        }
    }

    ViewBinder.setOnClick(bottomSheet, R.id.option_select_multiple) {
        startBulkSelection()
        bottomSheet.dismiss()
    }

    bottomSheet.show()
}


fun OptionSelector.setupTimelineMode(
    dispatch: (UiAction) -> Unit,
    dayView: Boolean,
    dismiss: () -> Unit = {}
) {
    // ── Timeline mode selector ─────────────────────────────
    setOptions(
        OptionSelector.Option("timeline", fromResource(R.string.menu_timeline_mode)) {
            // Timeline mode sends false and day mode sends true.
            dispatch(TimelineAction.ToggleTimelineView(false))
            dismiss()
        },
        OptionSelector.Option("day", fromResource(R.string.timeline_day_mode_title)) {
            dispatch(TimelineAction.ToggleTimelineView(true))
            dismiss()
        }
    )

    // The selected key must match one of the option ids above. The day flag selects day; otherwise
    // timeline is selected.
    select(if (dayView) "day" else "timeline")
}
