package com.galnezo.reminderlist.widgets.pickers

import android.app.TimePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.text.format.DateFormat
import com.galnezo.reminderlist.features.settings.themes.getPickerTheme
import org.threeten.bp.LocalTime

/**
 * The app's time pickers: the platform's TimePickerDialog in the picker theme of the current app
 * theme, 12 or 24 hours as the device is set; the picked hour and minute go to onTimeSet.
 */
object PickerDialogs {

    fun showTimePicker(context: Context, time: LocalTime, onTimeSet: (hour: Int, minute: Int) -> Unit): TimePickerDialog {
        val dialog = createTimePicker(context, time, onTimeSet)
        dialog.show()
        return dialog
    }

    /**
     * Adds a third button with [label]; a tap on it closes the picker and runs [onButton] instead of
     * onTimeSet.
     */
    fun showTimePickerWithButton(
        context: Context,
        time: LocalTime,
        label: String,
        onButton: (TimePickerDialog) -> Unit,
        onTimeSet: (hour: Int, minute: Int) -> Unit
    ): TimePickerDialog {
        val dialog = createTimePicker(context, time, onTimeSet)
        dialog.setButton(DialogInterface.BUTTON_NEUTRAL, label) { _, _ -> onButton(dialog) }
        dialog.show()
        return dialog
    }

    private fun createTimePicker(context: Context, time: LocalTime, onTimeSet: (Int, Int) -> Unit): TimePickerDialog =
        TimePickerDialog(
            context,
            context.getPickerTheme(),
            { _, hour, minute -> onTimeSet(hour, minute) },
            time.hour,
            time.minute,
            DateFormat.is24HourFormat(context)
        )
}
