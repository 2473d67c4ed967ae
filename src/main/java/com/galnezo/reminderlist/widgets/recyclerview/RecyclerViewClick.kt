/*
 * Clicks the child under coordinates given in the RecyclerView's own space. It tries
 * performChildClick first on view groups, then the child's performClick, and returns false when no
 * child is there or nothing clicks.
 */
package com.galnezo.reminderlist.widgets.recyclerview

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.theme.performChildClick
import com.galnezo.reminderlist.util.logInfo

fun RecyclerView.sendClick(x: Float, y: Float): Boolean {
    return findChildViewUnder(x, y)?.let { view ->
        var clicked = if (view is ViewGroup) {
            view.performChildClick(x, y)
        } else {
            false
        }
        if (!clicked) {
            clicked = view.performClick()
        }
        if (!clicked) {
            logInfo { "Recyclerview child is not clickable" }
        }
        clicked
    } ?: false
}
