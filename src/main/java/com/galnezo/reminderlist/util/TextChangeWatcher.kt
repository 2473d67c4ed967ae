/*
 * Forwards each completed edit of a text field to onChanged as trimmed text and ignores the before
 * and during callbacks.
 */
package com.galnezo.reminderlist.util

import android.text.Editable
import android.text.TextWatcher

class TextChangeWatcher(
    private val onChanged: (text: String) -> Unit
) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        // A null Editable yields an empty string and surrounding whitespace is removed, so "  a "
        // is reported as "a".
        val text = s?.trim()?.toString() ?: ""
        onChanged.invoke(text)
    }
}
