/*
 * Drives a rescheduling sheet where the user picks a date from shortcut rows or a date picker,
 * optionally picks a time, then confirms or cancels. Each shortcut row hands its DateShortcut to
 * applySelection, which records the choice, derives selectedDate and calls updateViews; time edits
 * also end in updateViews, so the views are repainted from the four mutable fields after each
 * change. bind must run first, since it sets the starting date and time and attaches the done,
 * remove-time and time-picker listeners. The companion's show builds the bottom sheet and wires
 * both callbacks to dismiss it.
 */
package com.galnezo.reminderlist.features.note.list

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.theme.DimensHelper
import app.theme.find
import app.theme.show as showOrHide
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.features.timeline.formatDateLabel
import com.galnezo.reminderlist.util.DateFormatter
import com.galnezo.reminderlist.util.getWeekStart
import com.galnezo.reminderlist.util.nextHour
import com.galnezo.reminderlist.util.startOfWeek
import com.galnezo.reminderlist.widgets.BottomSheetFactory
import com.galnezo.reminderlist.widgets.pickers.DatePickerHelper
import com.galnezo.reminderlist.widgets.pickers.PickerDialogs
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalTime

/**
 * Panel for selecting a new date and time used when rescheduling notes.
 * Provides quick shortcuts plus a date picker.
 */
class ReschedulePanel(
    private val fragment: Fragment,
    private val itemView: View,
    private val onCancel: (() -> Unit)?,
    private val onSelected: (LocalDate?, LocalTime?) -> Unit
) {
    /**
     * requireContext throws when the fragment is not attached, so the panel must be built while it
     * is.
     */
    private val context = fragment.requireContext()

    private val todayOption =
        SuggestionViewHolder(itemView.find(R.id.date_today), DateShortcut.TODAY) {
            applySelection(it)
        }
    private val tomorrowOption =
        SuggestionViewHolder(itemView.find(R.id.date_tomorrow), DateShortcut.TOMORROW) {
            applySelection(it)
        }
    private val nextWeekOption =
        SuggestionViewHolder(itemView.find(R.id.date_next_weel), DateShortcut.NEXT_WEEK) { applySelection(it) }
    private val customOption =
        SuggestionViewHolder(itemView.find(R.id.date_custom), DateShortcut.CUSTOM) {
            applySelection(it)
        }
    private val removeOption =
        SuggestionViewHolder(itemView.find(R.id.date_remove), DateShortcut.NO_DATE) {
            applySelection(it)
        }

    private val timeContainer = itemView.find<View>(R.id.time_container)
    private val timeContent = itemView.find<TextView>(R.id.time_content)
    private val removeTime = itemView.find<View>(R.id.remove_time)
    private val dateTimeContent = itemView.find<TextView>(R.id.date_time_content)
    private val doneButton = itemView.find<View>(R.id.done_cta)

    /**
     * today and tomorrow are fixed when the panel is built; formatDate compares against them,
     * while computeDate reads the clock again.
     */
    private val today = LocalDate.now()
    private val tomorrow = today.plusDays(1)
    private val formatter = DateFormatter.getInstance()

    private var selectedDate: LocalDate? = null
    private var selectedTime: LocalTime? = null
    /**
     * Stays null until a shortcut is chosen; bind does not set it.
     */
    private var selection: DateShortcut? = null
    /**
     * Last date from the picker, kept so the custom row still shows it and the picker reopens on
     * it after another shortcut is chosen.
     */
    private var customDate: LocalDate? = null

    init {
        timeContent.minWidth = DimensHelper.dpToPx(context, 20)

        // Looked up with a null-safe call so layouts without a cancel button still work; the
        // button is hidden when no onCancel is given.
        itemView.findViewById<View>(R.id.cancel_cta)?.apply {
            showOrHide(onCancel != null)
            setOnClickListener {
                onCancel?.invoke()
            }
        }
    }

    /** Bind initial values and wire up interactions. */
    fun bind(date: LocalDate?, time: LocalTime?) {
        selectedTime = time
        selectedDate = date
        updateViews()

        // Delivers the current values as they stand, so both may be null.
        doneButton.setOnClickListener {
            onSelected(selectedDate, selectedTime)
        }
        removeTime.setOnClickListener {
            selectedTime = null
            updateViews()
        }
        timeContainer.setOnClickListener {
            // With no time chosen yet, the picker opens on nextHour applied to the current time.
            val initial = selectedTime ?: LocalTime.now().nextHour()
            PickerDialogs.showTimePicker(context, initial) { hour, minute ->
                selectedTime = LocalTime.of(hour, minute)
                updateViews()
            }
        }
    }

    /** Refresh all UI elements based on current state. */
    fun updateViews() {
        // Start of the current week for the user's week-start setting plus seven days; e.g. if
        // startOfWeek gives Monday the 8th, next week is Monday the 15th.
        val nextWeek = today.startOfWeek(context.getWeekStart()).plusDays(7)
        val finalDate = selectedDate
        val timeTextFmt = selectedTime?.let { formatDateLabel(it) }

        if (finalDate != null) {
            val dateText = formatter.formatWeekdayDate(finalDate)
            // The time is appended after an en dash only when one is set.
            dateTimeContent.text = if (timeTextFmt.isNullOrEmpty()) dateText else "$dateText – $timeTextFmt"
        } else {
            dateTimeContent.setText(R.string.generic_no_date)
        }

        todayOption.bind(formatDate(today), selection)
        tomorrowOption.bind(formatDate(tomorrow), selection)
        nextWeekOption.bind(formatDate(nextWeek), selection)
        customOption.bind(formatDate(customDate), selection)
        // The remove row always gets an empty label.
        removeOption.bind("", selection)

        // The time row is hidden only when the NO_DATE shortcut is chosen; with no shortcut chosen
        // it stays visible.
        timeContainer.showOrHide(selection != DateShortcut.NO_DATE)
        removeTime.showOrHide(selectedTime != null)
        timeContent.text = timeTextFmt ?: context.getString(R.string.cta_add_time)
    }

    /**
     * Today and tomorrow use the short weekday form, other dates the weekday-date form, and null
     * (custom row before any pick) gives an empty string.
     */
    private fun formatDate(date: LocalDate?): String =
        date?.let {
            if (it != today && it != tomorrow) formatter.formatWeekdayDate(it)
            else formatter.formatShortWeekday(it)
        } ?: ""

    /**
     * NO_DATE and a null selection both map to no date.
     */
    private fun computeDate(): LocalDate? = when (selection) {
        DateShortcut.TODAY -> LocalDate.now()
        DateShortcut.TOMORROW -> LocalDate.now().plusDays(1)
        DateShortcut.NEXT_WEEK -> LocalDate.now().startOfWeek(
            itemView.context.getWeekStart()
        ).plusDays(7)
        DateShortcut.CUSTOM -> customDate
        else -> null
    }

    private fun applySelection(option: DateShortcut) {
        // For CUSTOM, selection and dates change only inside the picker callback, once a date
        // comes back.
        if (option == DateShortcut.CUSTOM) {
            DatePickerHelper.showDatePicker(fragment, customDate ?: LocalDate.now()) { date ->
                selection = DateShortcut.CUSTOM
                customDate = date
                selectedDate = date
                updateViews()
            }
        } else {
            selection = option
            // selectedTime is left unchanged here, whichever shortcut was chosen.
            selectedDate = computeDate()
            updateViews()
        }
    }

    companion object {
        /**
         * Show the reschedule panel in a bottom sheet.
         * The sheet is dismissed after a selection or via the cancel action; when it is
         * cancelled with a shortcut chosen, that choice is still delivered.
         */
        fun show(
            fragment: Fragment,
            date: LocalDate? = null,
            time: LocalTime? = null,
            onSelected: (LocalDate?, LocalTime?) -> Unit
        ) {
            val context = fragment.requireContext()
            val dialog = BottomSheetFactory.create(
                context,
                R.layout.note_reschedule_component_layout
            )
            // If the view is missing, no panel is made and the sheet shows without callbacks.
            dialog.findViewById<View>(R.id.reschedule_component)?.let { view ->
                val panel = ReschedulePanel(fragment, view, { dialog.dismiss() }) { d, t ->
                    onSelected(d, t)
                    // Dialog.dismiss does not fire the cancel listener, so a confirmed choice is
                    // delivered once; the cancel button also dismisses, so it delivers nothing.
                    dialog.dismiss()
                }
                panel.bind(date, time)
                dialog.setOnCancelListener {
                    // Back press or an outside touch cancels the sheet; with no shortcut chosen
                    // nothing is delivered.
                    if (panel.selection == null) return@setOnCancelListener
                    // The date is recomputed from the chosen shortcut rather than read from
                    // selectedDate.
                    onSelected(panel.computeDate(), panel.selectedTime)
                }
            }
            dialog.show()
        }
    }
}
