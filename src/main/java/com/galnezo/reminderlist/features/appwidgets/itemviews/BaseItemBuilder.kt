package com.galnezo.reminderlist.features.appwidgets.itemviews

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.BackgroundColorSpan
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.View
import android.widget.RemoteViews
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.features.appwidgets.FontScale
import com.galnezo.reminderlist.features.appwidgets.WidgetThemeColors
import com.galnezo.reminderlist.features.tags.colors.TagChipStyler
import com.galnezo.reminderlist.features.timeline.TimelineProvider
import com.galnezo.reminderlist.features.timeline.widget.TagsHolder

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

    /**
     * Sets the same text size (in sp: size times the scale factor) on every listed view id.
     */
    protected fun applyFontSize(
        views: RemoteViews,
        fontSize: Int,
        scaleFactor: Float,
        vararg ids: Int
    ) {
        ids.forEach { id ->
            views.setTextViewTextSize(id, TypedValue.COMPLEX_UNIT_SP, fontSize * scaleFactor)
        }
    }

    /**
     * Binds the parts every timeline row shares: title, description, metadata and tags (each
     * hidden when blank), and the line below the bullet, which the last entry of a day doesn't draw.
     */
    protected fun bindItem(
        item: TimelineProvider,
        views: RemoteViews,
        theme: WidgetThemeColors,
        tagColorHelper: TagChipStyler
    ) {
        views.setTextViewText(R.id.title, item.title)
        views.setTextColor(R.id.title, theme.primaryTextColor)
        setTextOrGone(views, R.id.description, item.description)
        setTextOrGone(views, R.id.metadata, item.metadata)
        setTextColors(views, theme.secondaryTextColor, R.id.description, R.id.metadata)

        // Tags show as colored chips in one line, sorted by name like the app's timeline.
        val tags = SpannableStringBuilder()
        item.tags.sortedWith(TagsHolder.TagNameComparator()).forEach { tag ->
            val colors = tagColorHelper.resolveWidgetColors(tag.color, theme)
            if (tags.isNotEmpty()) tags.append(" ")
            val start = tags.length
            tags.append("\u00a0${tag.name}\u00a0")
            tags.setSpan(BackgroundColorSpan(colors.backgroundColor), start, tags.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            tags.setSpan(ForegroundColorSpan(colors.foregroundColor), start, tags.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        setTextOrGone(views, R.id.tags, tags)

        views.setInt(R.id.line, "setBackgroundColor", theme.secondaryColor)
        views.setViewVisibility(R.id.line, if (item.end) View.INVISIBLE else View.VISIBLE)
    }

    /**
     * Scales the row texts that bindItem sets: the title at the regular size, the rest at the small one.
     */
    protected fun applyItemScale(
        item: TimelineProvider,
        views: RemoteViews,
        theme: WidgetThemeColors,
        scale: FontScale
    ) {
        applyFontSize(views, theme.fontSizeRegular, scale.scaleFactor, R.id.title)
        applyFontSize(views, theme.fontSizeSmall, scale.scaleFactor, R.id.description, R.id.metadata, R.id.tags)
    }

    private fun setTextOrGone(views: RemoteViews, id: Int, text: CharSequence) {
        views.setTextViewText(id, text)
        views.setViewVisibility(id, if (text.isBlank()) View.GONE else View.VISIBLE)
    }

}
