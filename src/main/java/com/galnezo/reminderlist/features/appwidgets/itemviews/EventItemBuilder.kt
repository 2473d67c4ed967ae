/*
 * Builds an event row. bindItem fills the shared row parts, then the check tint, line color and
 * title color are replaced by the event's own color, or by the theme's secondary color when that
 * is null. Tapping the row sends the item id, event id and actual start time, and applyScale sizes
 * the texts through applyItemScale.
 */
package com.galnezo.reminderlist.features.appwidgets.itemviews

import android.content.Context
import android.widget.RemoteViews
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.features.appwidgets.BroadcastActions
import com.galnezo.reminderlist.features.appwidgets.FontScale
import com.galnezo.reminderlist.features.appwidgets.WidgetThemeColors
import com.galnezo.reminderlist.features.tags.colors.TagChipStyler
import com.galnezo.reminderlist.features.timeline.TimelineEntry3

class EventItemBuilder (
    appContext: Context,
    private val theme: WidgetThemeColors,
    private val tagColorHelper: TagChipStyler,
    private val item: TimelineEntry3.EventInstanceEntry,
) : BaseItemBuilder(appContext, theme) {
    private val context: Context = appContext

    override fun build(): RemoteViews {

        val views = createRoot()

        bindItem(
            item,
            views,
            theme,
            tagColorHelper
        )

        // These calls must come after bindItem. It sets the title to the primary text color and
        // the line to the secondary color, which would otherwise replace the event color.
        views.setInt(R.id.check, "setColorFilter",  item.color ?: theme.secondaryColor)
        views.setInt(R.id.line, "setBackgroundColor",  item.color ?: theme.secondaryColor)
        views.setTextColor(R.id.title, item.color ?: theme.secondaryColor)

        val fillInIntent = BroadcastActions.buildEventIntent(item.itemId, item.eventId, item.actualStartAt)
        views.setOnClickFillInIntent(R.id.item_root, fillInIntent)


        return views
    }

    override fun applyScale(views: RemoteViews, scale: FontScale) {
        applyItemScale(
            item,
            views,
            theme,
            scale
        )
    }

    fun createRoot(): RemoteViews {
        return RemoteViews(context.packageName, R.layout.appwidget_timeline_event_item_layout)
    }
}
