package com.galnezo.reminderlist.widgets

import android.content.Context
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatDialog
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.widgets.topsheet.TopSheetFactory
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

/**
 * Builds the app's sheets around a content layout. The sheets are returned unshown, so that
 * callers bind their views first.
 */
object BottomSheetFactory {

    /**
     * A bottom sheet holding [layoutResId]; with [fullHeight] it opens fully expanded and skips
     * the half-open state.
     */
    fun create(context: Context, @LayoutRes layoutResId: Int, fullHeight: Boolean = false): BottomSheetDialog {
        return BottomSheetDialog(context, R.style.BottomSheetDialogTheme).apply {
            setContentView(layoutResId)
            if (fullHeight) {
                behavior.skipCollapsed = true
                behavior.state = BottomSheetBehavior.STATE_EXPANDED
            }
        }
    }

    /**
     * A top sheet when [showAsTopSheet] is set, otherwise a bottom sheet.
     */
    fun createSheet(context: Context, @LayoutRes layoutResId: Int, showAsTopSheet: Boolean = false): AppCompatDialog {
        return if (showAsTopSheet) {
            TopSheetFactory.createTopSheet(context, layoutResId)
        } else {
            create(context, layoutResId)
        }
    }
}
