package com.galnezo.reminderlist.features.appwidgets.itemviews

import android.content.Context
import android.widget.RemoteViews
import com.galnezo.reminderlist.features.appwidgets.FontScale
import com.galnezo.reminderlist.features.appwidgets.WidgetThemeColors

/**
 * Base for widget timeline row builders: build() returns the row's RemoteViews, and applyScale()
 * sets its text sizes for a FontScale.
 */
abstract class BaseItemBuilder (
    appContext: Context,
    theme: WidgetThemeColors
) {

    abstract fun build(): RemoteViews

    abstract fun applyScale(views: RemoteViews, scale: FontScale)

    /**
     * Gives every listed view id the same text color. No ids means nothing is set.
     */
    protected fun setTextColors(
        views: RemoteViews,
        color: Int,
        vararg ids: Int
    ) {
        ids.forEach { id ->
            views.setTextColor(id, color)
        }
    }

}
