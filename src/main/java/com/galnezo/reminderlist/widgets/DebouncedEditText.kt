/*
 * An edit field that makes one delayed report per burst of typing. Each text change cancels the
 * pending runnable and posts it again on the main looper, so it runs only once changes pause for
 * DELAY_MILLIS. The watcher is attached only between startDebouncing and stopDebouncing.
 */
package com.galnezo.reminderlist.widgets

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/**
 * An EditText that reports its trimmed text once typing has paused for [DELAY_MILLIS], while
 * debouncing is started.
 */
class DebouncedEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = androidx.appcompat.R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyleAttr) {

    private val handler = Handler(Looper.getMainLooper())
    /**
     * One instance is reused, so removeCallbacks can find the pending post.
     */
    private val changeRunnable = DebouncedChangeRunnable(this)
    /**
     * A no-op until setOnChanged is called.
     */
    private var onChanged: (String) -> Unit = {}

    private val watcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(s: Editable?) {
            // Removing first keeps at most one report pending. For example, edits 100 ms apart
            // give a single report 300 ms after the last one.
            handler.removeCallbacks(changeRunnable)
            handler.postDelayed(changeRunnable, DELAY_MILLIS)
        }
    }

    fun getOnChanged(): (String) -> Unit = onChanged

    fun setOnChanged(onChanged: (String) -> Unit) {
        this.onChanged = onChanged
    }

    fun startDebouncing() {
        // Removing before adding keeps repeated calls from attaching the watcher twice.
        removeTextChangedListener(watcher)
        addTextChangedListener(watcher)
    }

    /**
     * Stops reporting; a report that is still waiting is dropped.
     */
    fun stopDebouncing() {
        removeTextChangedListener(watcher)
        handler.removeCallbacks(changeRunnable)
    }

    private companion object {
        const val DELAY_MILLIS = 300L
    }
}
