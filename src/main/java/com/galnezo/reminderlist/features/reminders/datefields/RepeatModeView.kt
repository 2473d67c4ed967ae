/*
 * Binds three text views to a reminder's repeat mode and interval, and opens a bottom-sheet picker
 * for each when its view is tapped. Picks are not stored here: they go out through onModeChanged
 * or onIntervalChanged, and the shown values change only when the owner calls setRepeat. Until
 * then mode is INVALID and interval is null, so labels fall back to an interval of 1 and the
 * interval picker does nothing.
 */
package com.galnezo.reminderlist.features.reminders.datefields

import android.content.Context
import android.view.View
import android.widget.TextView
import app.theme.show
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.features.reminders.Recurrence
import com.galnezo.reminderlist.widgets.infosheet.OptionsBottomSheet

internal class RepeatModeView(
    private val context: Context,
    view: View,
    private val showModeInfo: Boolean,
    private val onModeChanged: (Recurrence) -> Unit,
    private val onIntervalChanged: (Int) -> Unit
) {
    private val modeInfoView = view.findViewById<TextView>(R.id.mode_info)
    private val repeatModeView = view.findViewById<TextView>(R.id.repeat_mode)
    private val repeatIntervalView = view.findViewById<TextView>(R.id.repeat_interval)

    private var mode: Recurrence = Recurrence.INVALID
    private var interval: Int? = null

    init {
        repeatModeView.setOnClickListener { showModePicker() }
        repeatIntervalView.setOnClickListener { showIntervalPicker() }
        updateLabels(mode)
    }

    /**
     * Interval is stored before updateLabels runs, so the labels are built with the new count
     * rather than the old one or the fallback of 1.
     */
    fun setRepeat(mode: Recurrence, interval: Int) {
        this.interval = interval
        this.mode = mode
        repeatIntervalView.text = interval.toString()
        updateLabels(mode)
    }

    fun applyVisibility() {
        modeInfoView.show(showModeInfo)
        repeatIntervalView.show(true)
        repeatModeView.show(true)
    }

    // Only opens once an interval has been set.
    private fun showIntervalPicker() {
        interval?.let { current ->
            val options = (1..60).map {
                OptionsBottomSheet.Option(it, it.toString())
            }
            OptionsBottomSheet.showBottomSheet(
                context,
                headerText = "",
                options = options,
                selectedId = current
            ) {
                onIntervalChanged(it.id)
            }
        }
    }

    private fun showModePicker() {
        val title = context.getString(R.string.reminder_repeat_mode_title)
        // Modes are listed in ascending factor order, and each option's id is the mode's order.
        // The callback below maps the id back to a Recurrence, and a picked id with no matching
        // order is ignored.
        val items = ReminderMode.values().sortedWith(RepeatModeComparator()).map {
            OptionsBottomSheet.Option(it.order, context.getString(it.singularRes))
        }
        val current = ReminderTexts.modeFor(mode)
        OptionsBottomSheet.showBottomSheet(
            context,
            title,
            items,
            current?.order
        ) { option ->
            ReminderMode.values().firstOrNull { it.order == option.id }?.let {
                notifyModeChanged(it.recurrence)
            }
        }
    }

    private fun notifyModeChanged(mode: Recurrence) {
        onModeChanged(mode)
    }

    private fun updateLabels(mode: Recurrence) {
        val modeEnum = ReminderTexts.modeFor(mode)
        repeatModeView.text = modeEnum?.let { ReminderTexts.info(it, context, interval ?: 1) ?: "" } ?: ""
        if (showModeInfo) {
            modeInfoView.text = modeEnum?.let { ReminderTexts.label(it, context, interval ?: 1) } ?: ""
        }
    }

    class RepeatModeComparator<T : ReminderMode> : Comparator<T> {
        override fun compare(o1: T, o2: T): Int {
            return compareValues(o1.factor, o2.factor)
        }
    }
}
