/*
 * Builds a reminder row. bindItem fills the title, description, metadata, tags and line. The check
 * icon is then tinted with the theme's secondary color, and tapping the row sends an intent to
 * open the reminder by its id. Metadata comes straight from the entry through bindItem, and
 * applyScale works through applyItemScale.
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

class ReminderItemBuilder (
    appContext: Context,
    private val theme: WidgetThemeColors,
    private val tagColorHelper: TagChipStyler,
    private val item: TimelineEntry3.ReminderEntry,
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

        views.setInt(R.id.check, "setColorFilter",  theme.secondaryColor)

        val fillInIntent = BroadcastActions.buildOpenReminderIntent(item.reminderId)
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

    /**
     * Each call inflates a new RemoteViews from the reminder layout, so every build() returns a
     * fresh instance.
     */
    fun createRoot(): RemoteViews {
        return RemoteViews(context.packageName, R.layout.appwidget_timeline_reminder_item_layout)
    }
}
