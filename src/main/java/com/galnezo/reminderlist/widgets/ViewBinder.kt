package com.galnezo.reminderlist.widgets

import android.app.Dialog
import android.view.View
import android.widget.TextView
import androidx.annotation.IdRes
import app.theme.show

/**
 * Binds the views of a dialog by id. A view that the dialog does not hold is skipped.
 */
object ViewBinder {

    fun setText(dialog: Dialog, @IdRes id: Int, text: CharSequence) {
        dialog.findViewById<TextView>(id)?.text = text
    }

    fun setVisible(dialog: Dialog, @IdRes id: Int, visible: Boolean) {
        dialog.findViewById<View>(id)?.show(visible)
    }

    fun setOnClick(dialog: Dialog, @IdRes id: Int, listener: View.OnClickListener) {
        dialog.findViewById<View>(id)?.setOnClickListener(listener)
    }
}
