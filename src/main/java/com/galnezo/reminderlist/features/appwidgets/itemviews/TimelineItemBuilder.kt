/*
 * Builds a general timeline row for an Entry. bindItem fills the shared parts, then the metadata
 * line is replaced by TimelineMetadataFormatter's joined text, the check is tinted, and tapping
 * the row opens the note by its id. Because createRoot is open, a subclass can keep this flow and
 * swap the layout, or replace build() entirely as TaskItemBuilder does.
 */
package com.galnezo.reminderlist.features.appwidgets.itemviews

import android.content.Context
import android.view.View
import android.widget.RemoteViews
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.features.appwidgets.BroadcastActions
import com.galnezo.reminderlist.features.appwidgets.FontScale
import com.galnezo.reminderlist.features.appwidgets.WidgetThemeColors
import com.galnezo.reminderlist.features.tags.colors.TagChipStyler
import com.galnezo.reminderlist.features.timeline.TimelineEntry3

open class TimelineItemBuilder (
    appContext: Context,
    private val theme: WidgetThemeColors,
    private val tagColorHelper: TagChipStyler,
    private val item: TimelineEntry3.Entry,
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

        // This must follow bindItem, whose plain metadata text it overwrites; a blank result hides
        // the view.
        val metadata = TimelineMetadataFormatter.formatMetadata(item, theme)
        views.setViewVisibility(R.id.metadata, if (metadata.isBlank()) View.GONE else View.VISIBLE)
        views.setTextViewText(R.id.metadata, metadata)

        views.setInt(R.id.check, "setColorFilter",  theme.secondaryColor)

        val fillInIntent = BroadcastActions.buildOpenNoteIntent(item.noteId)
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

    open fun createRoot(): RemoteViews {
        return RemoteViews(context.packageName, R.layout.appwidget_timeline_item_layout)
    }
}
