package com.galnezo.reminderlist.widgets.topsheet

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import androidx.annotation.StyleRes
import androidx.appcompat.app.AppCompatDialog

/**
 * A dialog that hangs from the top edge of the screen, as wide as the screen.
 */
class TopSheetDialog(context: Context, @StyleRes theme: Int) : AppCompatDialog(context, theme) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window?.apply {
            setGravity(Gravity.TOP)
            setLayout(MATCH_PARENT, WRAP_CONTENT)
        }
    }
}
