/*
 * Inflates a layout using this group's context and layout params, without attaching the view to
 * it.
 */
package com.galnezo.reminderlist.features.timeline.widget

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

fun ViewGroup.inflate(layoutRes: Int): View {
    val inflater = LayoutInflater.from(this.context)
    return inflater.inflate(layoutRes, this, false)
}
