package com.galnezo.reminderlist.util

import com.google.android.material.textfield.TextInputLayout
import app.theme.k_2
import app.theme.l

/** Set error to the message. */
fun TextInputLayout.error(text: k_2) {
    error = l.h(text, context)
}

fun TextInputLayout.removeErrorOnChange() {
    // Clears the error on every text change. Nothing is registered when the layout has no
    // EditText.
    editText?.addTextChangedListener(TextChangeWatcher {
        error = null
    })
}
