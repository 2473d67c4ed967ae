/*
 * Shows snackbars and custom toasts from views and contexts. Each resource-id overload resolves
 * its text and delegates to the CharSequence version. A snackbar requested on a view that is not a
 * SnackbarContainer goes to the view with id snackbar_container, looked up on itself and its
 * descendants, when one is found. Otherwise the snackbar attaches to the view itself. Toasts
 * inflate toast_layout and show the icon only for a non-zero resource.
 */
package com.galnezo.reminderlist.util

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import app.theme.DimensHelper
import app.theme.show
import app.theme.toString
import com.google.android.material.snackbar.Snackbar
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.widgets.SnackbarContainer

fun View.showSnackbar(@StringRes messageRes: Int, duration: Int = Snackbar.LENGTH_SHORT, action: SnackbarAction? = null) {
    showSnackbar(resources.getText(messageRes), duration, action)
}

fun View.showSnackbar(message: CharSequence, duration: Int = Snackbar.LENGTH_SHORT, action: SnackbarAction? = null) {
    // The type check stops the redirect once the call reaches a SnackbarContainer, which could
    // otherwise find itself by id and call again.
    if (this !is SnackbarContainer) {
        val snackbarContainer = findViewById<View?>(R.id.snackbar_container)
        if (snackbarContainer != null) {
            snackbarContainer.showSnackbar(message, duration, action)
            return
        }
    }

    val snackbar = Snackbar.make(this, message, duration)

    if (action != null) {
        // The label is resolved with the snackbar view's context. A tap dismisses the snackbar
        // first and then runs onTap.
        snackbar.setAction(
            action.label.toString(snackbar.view.context)
        ) {
            snackbar.dismiss()
            action.onTap()
        }
    }

    snackbar.show()
}

fun Context.showToast(@StringRes messageRes: Int, @DrawableRes iconRes: Int = 0, duration: Int = Toast.LENGTH_SHORT) {
    showToast(getString(messageRes), iconRes, duration)
}

fun Context.showToast(message: CharSequence, @DrawableRes iconRes: Int, duration: Int) {
    val layout = LayoutInflater.from(this).inflate(R.layout.toast_layout, null)
    layout.findViewById<TextView>(R.id.message).text = message

    val imageView = layout.findViewById<ImageView>(R.id.image)
    if (iconRes != 0) {
        imageView.setImageResource(iconRes)
    }
    // With iconRes 0, the default, no image is set and the image view gets show(false).
    imageView.show(iconRes != 0)

    Toast(this).apply {
        setView(layout)
        // Placed at bottom centre and lifted by the toast_bottom_margin dimension, converted to
        // pixels.
        setGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, DimensHelper.getPixelSize(this@showToast, R.dimen.toast_bottom_margin))
        setDuration(duration)
    }.show()
}
