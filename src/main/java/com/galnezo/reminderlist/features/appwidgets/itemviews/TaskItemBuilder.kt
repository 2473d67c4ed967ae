/*
 * Builds a task row. It extends TimelineItemBuilder with the task converted by toEntry, but
 * replaces build() and createRoot() with a task layout, an icon chosen from isActive, and a second
 * click target on the check. applyScale is inherited, so sizes go through the superclass's
 * converted entry.
 */
package com.galnezo.reminderlist.features.appwidgets.itemviews

import android.content.Context
import android.view.View
import android.widget.RemoteViews
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.features.appwidgets.BroadcastActions
import com.galnezo.reminderlist.features.appwidgets.WidgetThemeColors
import com.galnezo.reminderlist.features.tags.colors.TagChipStyler
import com.galnezo.reminderlist.features.timeline.TimelineEntry3
import com.galnezo.reminderlist.features.timeline.toEntry

class TaskItemBuilder(
    appContext: Context,
    theme: WidgetThemeColors,
    tagColorHelper: TagChipStyler,
    item: TimelineEntry3.TaskEntry
): TimelineItemBuilder(appContext, theme, tagColorHelper, item.toEntry()) {
    /**
     * The superclass keeps its constructor values private, so these copies let build() reach the
     * original task, theme, styler and context.
     */
    private val context2: Context = appContext
    private val theme2: WidgetThemeColors = theme
    private val tagColorHelper2: TagChipStyler = tagColorHelper
    private val item2: TimelineEntry3.TaskEntry = item

    override fun createRoot(): RemoteViews {
        return RemoteViews(context2.packageName, R.layout.appwidget_timeline_task_item_layout)
    }

    override fun build(): RemoteViews {

        val views = createRoot()

        bindItem(
            item2,
            views,
            theme2,
            tagColorHelper2
        )

        // This replaces the metadata that bindItem set with the joined timestamp, priority,
        // progress and board text, and hides the view when that text is blank.
        val metadata = TimelineMetadataFormatter.formatMetadata(item2, theme2)
        views.setViewVisibility(R.id.metadata, if (metadata.isBlank()) View.GONE else View.VISIBLE)
        views.setTextViewText(R.id.metadata, metadata)

        views.setInt(R.id.check, "setColorFilter",  theme2.secondaryColor)

        val fillInIntent = BroadcastActions.buildOpenNoteIntent(item2.noteId)
        views.setOnClickFillInIntent(R.id.item_root, fillInIntent)

        if (item2.isActive) {
            views.setImageViewResource(R.id.check, R.drawable.ic_check_circle_appwidget_24dp)
        }
        else {
            views.setImageViewResource(R.id.check, R.drawable.appwidget_timeline_task_bullet_background)
        }

        // The row opens the note, while the check carries its own intent with the current isActive
        // flag.
        val checkIntent = BroadcastActions.buildMarkDoneIntentForNote(item2.noteId, item2.isActive)
        views.setOnClickFillInIntent(R.id.check, checkIntent)

        return views
    }
}
