/*
 * Shows a SnackbarMessage as the layout's error, resolved against its context. It can also clear
 * that error on every text change.
 */
package com.galnezo.reminderlist.util

import com.google.android.material.textfield.TextInputLayout
import app.theme.SnackbarMessage
import app.theme.toString

/** Set error to the message. */
fun TextInputLayout.error(text: SnackbarMessage) {
    error = text.toString(context)
}

fun TextInputLayout.removeErrorOnChange() {
    // Does nothing when the layout has no EditText.
    editText?.addTextChangedListener(TextChangeWatcher {
        error = null
    })
}
