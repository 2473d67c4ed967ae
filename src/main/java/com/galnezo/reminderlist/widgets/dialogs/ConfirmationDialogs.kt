/*
 * Shows a two-button Material confirmation dialog whose texts come from a ConfirmationType. The
 * callback, no-cancel-callback and suspending entry points all lead into
 * showConfirmationDialogWithCancel.
 */
package com.galnezo.reminderlist.widgets.dialogs

import android.content.Context
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.galnezo.reminderlist.R
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Shared empty cancel callback, used when the caller only needs to react to confirmation.
 */
private object NoOpAction: () -> Unit {
    override fun invoke() {
        //no-op
    }
}
suspend fun awaitConfirmation(context: Context, type: ConfirmationType): Boolean {
    // Resumes with true from the confirm button and false from Cancel, so the caller receives the
    // choice as the return value.
    return suspendCoroutine { continuation ->
        context.showConfirmationDialogWithCancel(type, { continuation.resume(true) }, { continuation.resume(false) })
    }
}

fun Context.showConfirmationDialog(type: ConfirmationType, confirm: () -> Unit) {
    showConfirmationDialogWithCancel(type, confirm, NoOpAction)
}

fun Context.showConfirmationDialogWithCancel(type: ConfirmationType, confirm: () -> Unit, onCancel: () -> Unit) {
    MaterialAlertDialogBuilder(this, R.style.DialogTheme)
        .setTitle(type.titleRes)
        .setMessage(type.messageRes)
        .setNegativeButton(R.string.generic_cancel) { di, _ ->
            di.dismiss()
            onCancel()
        }
        .setPositiveButton(type.confirmRes) { di, _ ->
            di.dismiss()
            confirm()
        }
        .setCancelable(false)
        .show()
}

object ConfirmationDialogs {
    fun showConfirmationDialog(context: Context, confirmationType: ConfirmationType, onYes: () -> Unit) =
        context.showConfirmationDialog(confirmationType, onYes)
}
