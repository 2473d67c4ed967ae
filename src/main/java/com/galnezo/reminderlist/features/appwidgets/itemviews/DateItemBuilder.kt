/*
 * Builds the date row: date and day texts in the primary text color, with the separator hidden.
 * The views object is created once with the builder, so each build() call fills and returns that
 * same instance.
 */
package com.galnezo.reminderlist.features.appwidgets.itemviews

import android.content.Context
import android.view.View
import android.widget.RemoteViews
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.features.appwidgets.FontScale
import com.galnezo.reminderlist.features.appwidgets.WidgetThemeColors
import com.galnezo.reminderlist.features.timeline.TimelineEntry3

class DateItemBuilder (
    appContext: Context,
    private val theme: WidgetThemeColors,
    private val item: TimelineEntry3.Date,
) : BaseItemBuilder(appContext, theme) {
    override fun build(): RemoteViews {
        setTextColors(
            views,
            theme.primaryTextColor,
            R.id.date, R.id.day, R.id.separator
        )
        // The separator gets the same color and size as the other texts but stays hidden.
        views.setViewVisibility(R.id.separator, View.GONE)
        views.setTextViewText(R.id.date, item.printDate)
        views.setTextViewText(R.id.day, item.printDay)
        return views
    }

    override fun applyScale(views: RemoteViews, scale: FontScale) {
        applyFontSize(
            views,
            theme.fontSizeBig,
            scale.scaleFactor,
            R.id.date, R.id.day, R.id.separator
        )
    }

    private val views = RemoteViews(appContext.packageName, R.layout.appwidget_timeline_date_item_layout)
}
