/*
 * Builds a header row: the header text in the primary text color, a divider in the secondary
 * background color, and a tap on the header that sends the item's deeplink. The RemoteViews is
 * created once per builder, so build() fills and returns the same instance each time. applyScale
 * uses the big font size.
 */
package com.galnezo.reminderlist.features.appwidgets.itemviews

import android.content.Context
import android.widget.RemoteViews
import app.theme.toDisplayString
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.features.appwidgets.BroadcastActions
import com.galnezo.reminderlist.features.appwidgets.FontScale
import com.galnezo.reminderlist.features.appwidgets.WidgetThemeColors
import com.galnezo.reminderlist.features.timeline.TimelineEntry3

class HeaderItemBuilder (
    appContext: Context,
    private val theme: WidgetThemeColors,
    private val item: TimelineEntry3.BasicHeader,
) : BaseItemBuilder(appContext, theme) {
    private val context = appContext
    private val views = RemoteViews(context.packageName, R.layout.appwidget_timeline_basic_header_item_layout)

    override fun build(): RemoteViews {
        views.setTextColor(R.id.header, theme.primaryTextColor)
        views.setTextViewText(R.id.header, item.header.toDisplayString(context))
        views.setInt(R.id.divider, "setBackgroundColor", theme.backgroundSecondaryColor)
        // A null navDeeplink is passed on as an empty string.
        val fillInIntent = BroadcastActions.buildDeeplinkIntent(item.navDeeplink ?: "")
        views.setOnClickFillInIntent(R.id.header, fillInIntent)
        return views
    }

    override fun applyScale(views: RemoteViews, scale: FontScale) {
        applyFontSize(
            views,
            theme.fontSizeBig,
            scale.scaleFactor,
            R.id.header
        )
    }
}
