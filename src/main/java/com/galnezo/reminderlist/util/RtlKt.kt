/*
 * Reads right-to-left layout from the boolean resource is_rtl; the View property and the plain
 * function both delegate to the Context property.
 */
package com.galnezo.reminderlist.util

import android.content.Context
import android.view.View
import com.galnezo.reminderlist.R

val Context.isRtl: Boolean
    get() = resources.getBoolean(R.bool.is_rtl)

val View.rtl: Boolean
    get() = context.isRtl

fun isViewRtl(view: View): Boolean = view.rtl
