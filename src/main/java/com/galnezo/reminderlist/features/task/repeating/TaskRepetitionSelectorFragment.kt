/*
 * Lets the user pick how a task repeats. It keeps a RepetitionState, seeded from the
 * RepetitionSelectorKey screen key when one is present. Every change is mirrored both to that key
 * and to the RepeatPanel view. Panel actions go through processAction and the reducer into the
 * state. Both the done button and back call saveRepetition, which merges the panel's selected
 * weekdays, validates, posts the result on the ResultBus under "task_repetition_mode" and pops the
 * screen. On back it skips posting when only the timezone differs from the starting state.
 */
package com.galnezo.reminderlist.features.task.repeating

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.core.BaseFragment
import com.galnezo.reminderlist.core.UiActions.UiAction
import com.galnezo.reminderlist.base.wrap
import com.galnezo.reminderlist.core.ResultBus
import com.galnezo.reminderlist.features.reminders.Recurrence
import com.galnezo.reminderlist.features.reminders.ReminderMetadata
import com.galnezo.reminderlist.features.reminders.datefields.RepeatPanel
import com.galnezo.reminderlist.features.reminders.datefields.RepetitionState
import com.galnezo.reminderlist.features.reminders.ReminderMappers
import com.galnezo.reminderlist.util.getWeekStart
import com.galnezo.reminderlist.util.logDebug
import com.galnezo.reminderlist.widgets.menu.Toolbar2
import org.threeten.bp.LocalDate
import org.threeten.bp.ZoneId

class TaskRepetitionSelectorFragment : BaseFragment() {

    // An internal state.
    private var repetition = RepetitionState(
        mode = Recurrence.WEEKLY,
        metadata = ReminderMetadata.defaultFor(),
        startTime = LocalDate.now(),
        endTime = null
    )

    /**
     * Both lambdas pass the state straight through. The first returns its argument, and the second
     * ignores its first argument and returns its second.
     */
    private val reducer = RepeatPanel.Reducer<RepetitionState>({ it }, { _, it -> it })

    // UI components.
    private lateinit var repetitionComponent: RepeatPanel

    // State received through the path.
    private var initialRepetition: RepetitionState? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.repeating_task_repeat_mode_selection_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        Toolbar2.FragmentBinder.bind(this)

        // With onlyIfModified false, a valid state is always posted, even if nothing changed.
        view.findViewById<View>(R.id.done_cta).setOnClickListener {
            saveRepetition(false)
        }

        (screen as? RepetitionSelectorKey)?.let {
            initialRepetition = RepetitionState(
                mode = it.mode,
                metadata = it.metadata,
                startTime = it.startTime,
                endTime = it.endTimestamp
            )
            // initialRepetition is the baseline for the back-press comparison. Without a
            // RepetitionSelectorKey it stays null, and back always goes on to validate and
            // send.
            repetition = initialRepetition!!
        }

        // This must run before pushRepetitionState, which binds to this lateinit panel. It comes
        // after seeding, so the first bind shows the key's state.
        repetitionComponent = RepeatPanel(
            this@TaskRepetitionSelectorFragment,
            view,
            false,
            ::processAction
        )
        pushRepetitionState()
    }

    override fun screenName(): String = "task repetition selector"

    override fun getTitle(context: Context): String? {
        return context.getString(R.string.generic_repeat)
    }

    fun getSubtitle(): String = ""

    /**
     * saveRepetition pops the screen itself on both the unchanged path and the saved path. On a
     * validation failure it returns without popping.
     */
    override fun onBackPressed(): Boolean {
        saveRepetition(true)
        return false
    }

    override fun onDestroyView() {
        (screen as? RepetitionSelectorKey)?.let {
            // Weekday selections live in the panel and are merged into repetition only by
            // saveRepetition. They are copied in here so the key still gets them when the view
            // goes away.
            it.applyState(
                repetition.copy(
                    metadata = repetition.metadata.copy(
                        weekly = repetitionComponent.weeklyDays
                    )
                )
            )
        }
        super.onDestroyView()
    }

    private fun processAction(action: UiAction) {
        when (action) {
            is RepeatPanel.RepeatAction -> {
                repetition = reducer.reduce(repetition, action)
                pushRepetitionState()
            }
        }
    }

    /**
     * Runs after seeding and after every reduced action, so the key and the panel always hold the
     * same state.
     */
    private fun pushRepetitionState() {
        // Push state to the path.
        (screen as? RepetitionSelectorKey)?.applyState(repetition)
        // Push state to the repetition component.
        repetitionComponent.bindState(repetition)
    }

    private fun saveRepetition(onlyIfModified: Boolean) {
        // Take the days selected in the component.
        val selectedDays: List<Int> = repetitionComponent.weeklyDays
        repetition = repetition.copy(
            metadata = repetition.metadata.copy(
                weekly = selectedDays
            )
        )

        // If nothing but the timezone changed, go back without sending a result.
        val localInitialRepetition = initialRepetition
        // Example: the screen starts WEEKLY with timezone A and the user changes nothing, while
        // the current state carries timezone B. Copying A back in makes the data-class equality
        // hold, so back pops without a result.
        if (onlyIfModified &&
            localInitialRepetition != null &&
            localInitialRepetition == repetition.copy(
                metadata = repetition.metadata.copy(
                    timezone = localInitialRepetition.metadata.timezone
                )
            )
        ) {
            logDebug { "Before and after state are same except the timezone. Don't send results" }
            screen?.popRouter()
            return
        }

        // Validity checks.
        if (ReminderMappers.validateForSave(repetition.metadata, repetition.mode, selectedDays) != null) {
            repetitionComponent.applyMode(repetition.mode)
            pushRepetitionState()
            return
        }
        // The metadata is rebuilt for the chosen mode with the device's week start and the system
        // default zone. The posted timezone is therefore the device's current zone, not the one
        // held in the state.
        val metadata = ReminderMetadata.forMode(
            repetition.mode,
            requireContext().getWeekStart(),
            selectedDays,
            repetition.metadata,
            ZoneId.systemDefault()
        )
        // Only the metadata is replaced. The mode, start and end are posted as they stand in the
        // state.
        ResultBus.defaultBus().postResult(
            "task_repetition_mode",
            (
                RepetitionState(
                    mode = repetition.mode,
                    metadata = metadata,
                    startTime = repetition.startTime,
                    endTime = repetition.endTime
                )
            ).wrap()
        )
        screen?.popRouter()
    }
}
