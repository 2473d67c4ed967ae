/*
 * Builds one checklist row of the timeline widget as RemoteViews without going through bindItem.
 * build() picks the check icon and the title style from isActive, sets the bottom padding from
 * isLast, and puts a fill-in intent on the check icon. applyScale sizes only the title, on the
 * views that build() returned.
 */
package com.galnezo.reminderlist.features.appwidgets.itemviews

import android.content.Context
import android.text.SpannableString
import android.text.style.StrikethroughSpan
import android.util.TypedValue
import android.view.View
import android.widget.RemoteViews
import app.theme.DimensHelper
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.features.appwidgets.BroadcastActions
import com.galnezo.reminderlist.features.appwidgets.FontScale
import com.galnezo.reminderlist.features.appwidgets.WidgetThemeColors
import com.galnezo.reminderlist.features.timeline.TimelineEntry3

class ChecklistItemBuilder (
    appContext: Context,
    private val theme: WidgetThemeColors,
    private val item: TimelineEntry3.ChecklistItemEntry,
) : BaseItemBuilder(appContext, theme) {
    private val context: Context = appContext

    override fun build(): RemoteViews {
        val views = RemoteViews(context.packageName, R.layout.appwidget_timeline_checklist_item_layout)

        // When isActive is true the row shows the check-circle icon, otherwise the bullet
        // drawable; both get the secondary color tint below.
        if (item.isActive) {
            views.setImageViewResource(R.id.check, R.drawable.ic_check_circle_appwidget_24dp)
        }
        else {
            views.setImageViewResource(R.id.check, R.drawable.appwidget_timeline_task_bullet_background)
        }
        views.setInt(R.id.check, "setColorFilter",  theme.secondaryColor)
        views.setInt(R.id.line, "setBackgroundColor",  theme.secondaryColor)
        val hasLine = item.isShowLine
        // bindItem makes the line INVISIBLE, but this uses GONE, so a row without a line keeps no
        // space for it.
        views.setViewVisibility(R.id.line, if (hasLine) View.VISIBLE else View.GONE)

        // An active item gets a struck-through title in the secondary text color, with the span
        // covering the whole title from 0 to its length.
        if (item.isActive) {
            views.setTextColor(R.id.title, theme.secondaryTextColor)
            val spannable = SpannableString(
                item.itemTitle
            )
            spannable.setSpan(
                StrikethroughSpan(),
                0,
                item.itemTitle.length,
                SpannableString.SPAN_INCLUSIVE_INCLUSIVE
            )
            views.setTextViewText(R.id.title, spannable)
        } else {
            views.setTextViewText(R.id.title, item.itemTitle)
            views.setTextColor(R.id.title, theme.secondaryColor)
        }

        views.setViewVisibility(R.id.title, if (item.itemTitle.isBlank()) View.GONE else View.VISIBLE)

        // Bottom padding in dp is 8, or 16 on the last item. It is converted first because
        // setViewPadding takes pixels.
        var pBottom = 8
        if (item.isLast) {
            pBottom = 16
        }
        views.setViewPadding(R.id.title, 0, 0, 0, DimensHelper.dpToPx(context, pBottom))

        // Tapping the check sends the list, item and parent ids with the current isActive flag.
        // The fill-in intent is merged into the pending-intent template set on the collection
        // view.
        val fillInIntent =
            BroadcastActions.buildChecklistItemIntent(
                item.listId,
                item.itemId,
                item.parentId,
                item.parentType,
                item.isActive
            )
        views.setOnClickFillInIntent(R.id.check, fillInIntent)

        return views
    }


    override fun applyScale(views: RemoteViews, scale: FontScale) {
        views.setTextViewTextSize(
            R.id.title,
            TypedValue.COMPLEX_UNIT_SP,
            theme.fontSizeRegular * scale.scaleFactor
        )
    }
}
