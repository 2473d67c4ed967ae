/*
 * Wires the repeat-editing widgets of one screen to a dispatch function and reduces the resulting
 * actions into a RepetitionState. Each editor turns a user pick into a RepeatAction. The outer
 * owner feeds these actions to Reducer, which edits the embedded RepetitionState, then pushes the
 * new state back through bindState. Weekday picks are not dispatched, so callers read them from
 * weeklyDays.
 */
package com.galnezo.reminderlist.features.reminders.datefields

import android.view.View
import androidx.fragment.app.Fragment
import com.galnezo.reminderlist.core.UiActions.UiAction
import com.galnezo.reminderlist.features.calendar.yearday.YearDay
import com.galnezo.reminderlist.features.reminders.Recurrence
import com.galnezo.reminderlist.util.exhaustive
import org.threeten.bp.LocalDate
import org.threeten.bp.ZonedDateTime

internal class RepeatPanel(
    fragment: Fragment,
    view: View,
    showInfo: Boolean,
    private val dispatch: (UiAction) -> Unit,
) {

    sealed class RepeatAction : UiAction {
        data class UpdateRepeatMode(val mode: Recurrence) : RepeatAction()
        data class UpdateInterval(val interval: Int) : RepeatAction()
        data class SelectDaysOfMonth(val days: Set<Int>) : RepeatAction()
        data class SelectDaysOfYear(val days: Set<YearDay>) : RepeatAction()
        data class UpdateStartTime(val time: LocalDate) : RepeatAction()
        data class UpdateEndTime(val time: ZonedDateTime?) : RepeatAction()
        data class UpdateState(val state: RepetitionState) : RepeatAction()
    }

    // Applies a repeat action to the repetition part of an outer state.
    class Reducer<STATE>(
        private val unmap: (STATE) -> RepetitionState,
        private val map: (STATE, RepetitionState) -> STATE
    ) {
        /**
         * Extracts the repetition part with unmap, changes one field per action and writes the
         * result back with map. For example, UpdateInterval(3) keeps the mode, days and dates and
         * only sets metadata.interval to 3. Only UpdateState runs autoFix, so the mode is not
         * re-checked against the metadata after single-field edits.
         */
        fun reduce(state: STATE, action: RepeatAction): STATE {
            val unmapped = unmap(state)
            val updated = when (action) {
                is RepeatAction.UpdateRepeatMode -> unmapped.copy(mode = action.mode)
                is RepeatAction.UpdateInterval -> unmapped.copy(
                    metadata = unmapped.metadata.copy(interval = action.interval)
                )
                is RepeatAction.SelectDaysOfMonth -> unmapped.copy(
                    metadata = unmapped.metadata.copy(daysOfMonth = action.days)
                )
                is RepeatAction.SelectDaysOfYear -> unmapped.copy(
                    metadata = unmapped.metadata.copy(daysOfYear = action.days)
                )
                is RepeatAction.UpdateStartTime -> unmapped.copy(startTime = action.time)
                is RepeatAction.UpdateEndTime -> unmapped.copy(endTime = action.time)
                is RepeatAction.UpdateState -> action.state.autoFix()
            }
            return map(state, updated)
        }
    }

    /**
     * requireContext throws if the fragment is not attached, so the panel must be built while it
     * is attached. It is declared first because the editor fields below use it in their
     * initializers.
     */
    private val context = fragment.requireContext()

    private val modeView = RepeatModeView(
        context = context,
        view = view,
        showModeInfo = showInfo,
        onModeChanged = { dispatch(RepeatAction.UpdateRepeatMode(it)) },
        onIntervalChanged = { dispatch(RepeatAction.UpdateInterval(it)) },
    )

    private val weeklySection = WeekdaysEditor(context, view)
    private val monthlySection = MonthDaysEditor(
        context = context,
        root = view,
        showShortMonthWarning = showInfo,
        onSelected = { dispatch(RepeatAction.SelectDaysOfMonth(it)) },
    )
    private val yearlySection = YearDaysEditor(
        context = context,
        root = view,
        showLeapDay = showInfo,
        onSelected = { dispatch(RepeatAction.SelectDaysOfYear(it)) }
    )
    private val startTimePicker = StartDateEditor(
        fragment = fragment,
        root = view,
        onSelected = { dispatch(RepeatAction.UpdateStartTime(it)) },
    )
    private val endTimePicker = EndDateEditor(
        fragment = fragment,
        root = view,
        onSelected = { dispatch(RepeatAction.UpdateEndTime(it)) },
    )

    val weeklyDays get() = weeklySection.selectedDays

    /**
     * Reveals the editor section that matches the mode. DAILY and INVALID have no section and do
     * nothing.
     */
    fun applyMode(mode: Recurrence) = when (mode) {
        Recurrence.WEEKLY -> weeklySection.reveal()
        Recurrence.MONTHLY -> monthlySection.reveal()
        Recurrence.DAILY -> Unit
        Recurrence.YEARLY -> yearlySection.reveal()
        Recurrence.INVALID -> Unit
    }.exhaustive

    fun bindState(repetitionState: RepetitionState) {
        // Destructuring follows RepetitionState's declaration order: mode, metadata, startTime,
        // endTime.
        val (mode, metadata, startTime, endTime) = repetitionState
        // Mode and interval are set before applyVisibility runs. Each day editor then gets the
        // mode along with its own day set.
        modeView.setRepeat(mode, metadata.interval)
        modeView.applyVisibility()

        weeklySection.bind(mode, metadata.weekly)
        monthlySection.bind(mode, metadata.daysOfMonth)
        yearlySection.bind(mode, metadata.daysOfYear)

        endTimePicker.setEndDate(endTime)
        startTimePicker.setStartDate(startTime)
    }
}
