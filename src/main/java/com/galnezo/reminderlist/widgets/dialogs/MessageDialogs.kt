/*
 * Builds simple Material dialogs: an error message the user can dismiss, a non-cancelable loading
 * dialog that is returned so the caller can close it, and a single-button message whose callback
 * runs on Okay.
 */
package com.galnezo.reminderlist.widgets.dialogs

import android.content.Context
import android.content.DialogInterface
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.theme.SnackbarMessage
import app.theme.setText
import app.theme.toString
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.galnezo.reminderlist.R

/**
 * Shared listener that only closes the dialog, used where the Okay button needs no further action.
 */
private object DismissClickListener : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        di.dismiss()
    }
}

fun Context.showErrorDialog(message: CharSequence) {
    MaterialAlertDialogBuilder(this, R.style.DialogTheme)
        .setMessage(message)
        .setCancelable(true)
        .setPositiveButton(R.string.generic_okay, DismissClickListener)
        .show()
}

fun Context.showLoadingDialog(message: SnackbarMessage): AlertDialog {
    return MaterialAlertDialogBuilder(this, R.style.DialogTheme)
        .setView(R.layout.progress_loading_dialog_layout)
        .setCancelable(false)
        .show()
        .apply {
            // The progress text is set after show() because the custom view is created only once
            // the dialog is shown. A layout without this id leaves the text unset.
            findViewById<TextView>(R.id.progress_message)?.let {
                it.setText(message)
            }
        }
}

fun Context.showOkayDialog(message: SnackbarMessage, onOkay: () -> Unit) {
    MaterialAlertDialogBuilder(this, R.style.DialogTheme)
        .setMessage(message.toString(this))
        .setCancelable(false)
        .setPositiveButton(R.string.generic_okay) { di, _ ->
            di.dismiss()
            onOkay()
        }
        .show()
}
