/*
 * Builds the today row: one text in the primary text color, which applyScale sizes with the
 * theme's large font size. The views object is created once with the builder, so repeated build()
 * calls return the same instance.
 */
package com.galnezo.reminderlist.features.appwidgets.itemviews

import android.content.Context
import android.widget.RemoteViews
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.features.appwidgets.FontScale
import com.galnezo.reminderlist.features.appwidgets.WidgetThemeColors
import com.galnezo.reminderlist.features.timeline.TimelineEntry3

class TodayItemBuilder (
    appContext: Context,
    private val theme: WidgetThemeColors,
    item: TimelineEntry3.Today,
) : BaseItemBuilder(appContext, theme) {
    override fun build(): RemoteViews {
        views.setTextColor(R.id.today_item, theme.primaryTextColor)
        return views
    }

    override fun applyScale(views: RemoteViews, scale: FontScale) {
        applyFontSize(
            views,
            theme.fontSizeLarge,
            scale.scaleFactor,
            R.id.today_item
        )
    }

    /**
     * It is initialized with the constructor in declaration order, so it exists before build() can
     * be called.
     */
    private val views = RemoteViews(appContext.packageName, R.layout.appwidget_timeline_today_item_layout)
}
