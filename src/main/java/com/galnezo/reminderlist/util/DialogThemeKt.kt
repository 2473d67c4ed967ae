/*
 * Creates AlertDialog builders styled with DialogTheme through a ContextThemeWrapper. The Fragment
 * form needs an attached fragment, because requireContext throws otherwise.
 */
package com.galnezo.reminderlist.util

import android.content.Context
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.ContextThemeWrapper
import androidx.fragment.app.Fragment
import com.galnezo.reminderlist.R

fun Context.themeDialogBuilder() = AlertDialog.Builder(
    ContextThemeWrapper(
        this,
        R.style.DialogTheme
    )
)

fun Fragment.themeDialogBuilder() = requireContext().themeDialogBuilder()
