/*
 * Binds the note screen's date and time row to a view model. Taps and picker choices become
 * dispatched requests, each tagged with a source string. State updates redraw labels, warnings and
 * click handlers. One-off events open the date or time picker or a suggestion tooltip. Rendering
 * waits for a state whose initialized flag is true, so until then the widgets keep whatever the
 * layout gave them and only the listeners set in the constructor apply.
 */
package com.galnezo.reminderlist.features.note

import android.app.TimePickerDialog
import android.view.View
import android.widget.TextView
import app.theme.ColorResolver
import app.theme.find
import app.theme.pulse
import app.theme.show
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.core.BaseFragment
import com.galnezo.reminderlist.core.BaseViewModel
import com.galnezo.reminderlist.core.TransientEvents.TransientEvent
import com.galnezo.reminderlist.features.note.NoteRequest.PickDate
import com.galnezo.reminderlist.features.note.NoteRequest.PickTime
import com.galnezo.reminderlist.features.note.NoteRequest.UpdateDate
import com.galnezo.reminderlist.features.note.NoteRequest.UpdateDateTime
import com.galnezo.reminderlist.features.note.NoteRequest.UpdateTime
import com.galnezo.reminderlist.features.note.NoteEffect.ShowTimeSuggestion
import com.galnezo.reminderlist.features.note.list.ReschedulePanel
import com.galnezo.reminderlist.features.timeline.formatDateLabel
import com.galnezo.reminderlist.util.DateFormatter
import com.galnezo.reminderlist.util.nearestHour
import com.galnezo.reminderlist.widgets.WarnStateTextView
import com.galnezo.reminderlist.widgets.pickers.DatePickerHelper
import com.galnezo.reminderlist.widgets.pickers.PickerDialogs
import com.skydoves.balloon.ArrowOrientation
import com.skydoves.balloon.ArrowPositionRules
import com.skydoves.balloon.Balloon
import com.skydoves.balloon.BalloonAnimation
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalTime

class NoteDateTimeSection(
    private val viewModel: BaseViewModel<NoteState>,
    private val fragment: BaseFragment,
    root: View
) {
    private val dateContainer: View = root.find(R.id.date_container)
    private val dateText: WarnStateTextView = dateContainer.findViewById(R.id.date)
    private val timeText: TextView = dateContainer.findViewById(R.id.time)
    private val dateRemoveButton: View = dateContainer.find(R.id.date_remove)
    private val dateWarningView: View = root.findViewById(R.id.date_warning)
    private val conflictWarningCta: View = dateContainer.findViewById(R.id.conflict_warning_cta)
    private val timeFormatter = DateFormatter.getInstance()

    init {
        // Sends null for both date and time, so removing the date also clears any time.
        dateRemoveButton.setOnClickListener { viewModel.dispatch(UpdateDateTime(null, null, source = "remove")) }
        // Only acts until the first render, which replaces this listener on every pass with one
        // chosen by whether a date and time exist.
        timeText.setOnClickListener { viewModel.dispatch(PickTime) }
        dateText.setOnClickListener { viewModel.dispatch(PickDate) }
        dateWarningView.setOnClickListener { viewModel.dispatch(PickDate) }

        viewModel.observe(fragment.viewLifecycleOwner) { state ->
            if (state?.initialized == true) {
                render(state)
            }
        }

        // Events are handled apart from the state stream, so a picker opens once per event and not
        // again when the state is re-sent.
        fragment.addSubscription(viewModel.observeEvents { processEvents(it) })
    }

    private fun processEvents(action: TransientEvent) {
        // A ShowTimeSuggestion carrying no time is dropped, and unknown events are ignored.
        when (action) {
            is ShowTimePicker -> pickTime(action.time)
            is ShowDatePicker -> pickDate(action.date)
            is ShowTimeSuggestion -> action.time?.let { showTimeSuggestion(it, timeText) }
            else -> {}
        }
    }

    // The date is pulsed only the first time the warning appears.
    private var warnedOnce = false
    private fun render(state: NoteState) {
        val date = state.timestamp?.date
        val time = state.timestamp?.time

        dateRemoveButton.show(date != null)

        if (date == null) {
            dateWarningView.show(false)
        }
        if (date == null) {
            // pickDate(null) opens the reschedule panel instead of a plain date picker, so the
            // user can choose a date and time together.
            dateContainer.setOnClickListener { pickDate(null) }
            dateText.setText(R.string.generic_date)
            dateText.setWarn(false)
        } else {
            dateContainer.setOnClickListener(null)
            dateText.text = timeFormatter.formatRelativeDate(dateText.context, date)
        }
        if (time == null) {
            timeText.setText(R.string.cta_add_time)
            // Tapping "add time" with no date yet also goes to the reschedule panel, so a time is
            // never picked alone for an undated item.
            timeText.setOnClickListener {
                if (date == null) {
                    pickDate(null)
                } else {
                    pickTime(null)
                }
            }
        } else {
            timeText.text = time.formatDateLabel()
            timeText.setOnClickListener { pickTime(time) }
        }
        // Nothing below runs without a date; in that case the warning state of the date label is
        // reset at the date == null branch above.
        if (date != null) {
            val today = LocalDate.now()
            if (date != today && state.mode == EditMode.CREATE) {
                // In CREATE mode on a day other than today: a TASK dated yesterday shows the
                // warning, a TASK dated tomorrow hides it, and a LOG shows it for any date, past
                // or future.
                val showDateWarning = (date < today && state.type == ItemType.TASK) || state.type == ItemType.LOG
                dateWarningView.show(showDateWarning)
                // warnedOnce belongs to this section object, so the pulse runs once per instance
                // however often the state re-renders.
                if (showDateWarning && !warnedOnce) {
                    dateText.pulse(1, 1200L)
                    warnedOnce = true
                }
            }
            // Whatever the block above chose, a date of today, or a TASK item outside CREATE mode,
            // always ends with the date warning hidden.
            if (date == today || (state.type == ItemType.TASK && state.mode != EditMode.CREATE)) {
                dateWarningView.show(false)
            }
            // Only unfinished tasks dated before today are flagged; a DONE task or any LOG dated
            // yesterday keeps the normal style.
            dateText.setWarn(state.type == ItemType.TASK && state.taskStatus != ItemStatus.DONE && date < today)

            if (state.conflictSuggestion != null) {
                conflictWarningCta.show(true)
                // The listener reads the suggestion from the state captured by this render, and
                // the tooltip is anchored to the conflict button, not to the time label.
                conflictWarningCta.setOnClickListener {
                    state.conflictSuggestion?.let { showTimeSuggestion(it, conflictWarningCta) }
                }
            } else {
                conflictWarningCta.show(false)
            }
        }
    }

    private fun pickDate(date: LocalDate?) {
        // A null date opens the reschedule panel, which reports both date and time. A known date
        // opens a date picker seeded with it and updates the date only.
        if (date == null) {
            ReschedulePanel.show(fragment) { selectedDate, selectedTime ->
                viewModel.dispatch(
                    UpdateDateTime(
                        selectedDate,
                        selectedTime,
                        source = "reschedule_component"
                    )
                )
            }
            return
        }

        DatePickerHelper.showDatePicker(
            fragment,
            date
        ) { selected -> viewModel.dispatch(UpdateDate(selected)) }
    }

    private fun pickTime(time: LocalTime?) {
        // With no time set, the dialog starts at LocalTime.now().nearestHour().
        val currentTime = time ?: LocalTime.now().nearestHour()

        // Used by both dialog variants, so a manual pick always dispatches the same UpdateTime
        // request.
        val onTimePicked: (Int, Int) -> Unit = { hour, minute ->
            viewModel.dispatch(
                UpdateTime(
                    LocalTime.of(hour, minute),
                    source = "manual"
                )
            )
        }

        // Only an existing time gets the extra remove button, since there is nothing to clear
        // otherwise.
        if (time == null) {
            PickerDialogs.showTimePicker(
                fragment.requireContext(),
                currentTime,
                onTimePicked
            )
        } else {
            PickerDialogs.showTimePickerWithButton(
                fragment.requireContext(),
                currentTime,
                fragment.getString(R.string.cta_remove),
                { _: TimePickerDialog -> viewModel.dispatch(
                    UpdateTime(
                        null,
                        source = "manual"
                    )
                ) },
                onTimePicked
            )
        }
    }

    private fun showTimeSuggestion(
        time: LocalTime,
        anchor: View
    ) {
        val context = fragment.requireContext()
        // Builds a full-width tooltip with its arrow at the top, pointing at the anchor. It fades
        // in and dismisses itself after 5000 ms if it is left alone.
        val balloon = Balloon.Builder(context)
            .setLayout(R.layout.note_time_suggestion_tooltip_content)
            .setArrowSize(12)
            .setPadding(8)
            .setArrowOrientation(ArrowOrientation.TOP)
            .setWidthRatio(1f)
            .setMargin(8)
            .setCornerRadius(8f)
            .setBackgroundColor(ColorResolver.resolveColor(context, R.attr.colorSecondary))
            .setBalloonAnimation(BalloonAnimation.FADE)
            .setArrowPositionRules(ArrowPositionRules.ALIGN_ANCHOR)
            .setAutoDismissDuration(5000L)
            .build()
        // The content view exists only after build(), so the suggested time and the apply handler
        // are filled in afterwards.
        balloon.getContentView().findViewById<TextView>(R.id.suggested_time).text = time.formatDateLabel()
        balloon.getContentView().findViewById<View>(R.id.apply_cta).setOnClickListener {
            viewModel.dispatch(
                UpdateTime(
                    time,
                    source = "suggestion"
                )
            )
            // Dismisses the tooltip after a 30 ms delay once the suggestion has been applied.
            balloon.dismissWithDelay(30L)
        }

        // Shown below the anchor, which is the time label for suggestion events and the conflict
        // button for conflicts.
        balloon.showAlignBottom(anchor)
    }
}
