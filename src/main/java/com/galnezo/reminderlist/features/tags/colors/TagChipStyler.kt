/*
 * Works out the colors for a tag chip and paints its background. The resolve methods all return a
 * TagColors built from four positional values: a flag for whether a real tag color exists, a
 * background, a text color and a stroke. applyStyle then writes the stroke and background onto the
 * chip. The text colors and the 2dp stroke width are read once from the context when the object is
 * built.
 */
package com.galnezo.reminderlist.features.tags.colors

import android.content.Context
import android.view.View
import androidx.core.content.ContextCompat
import app.theme.ColorResolver
import app.theme.dpToPx
import app.theme.setColor
import app.theme.setStroke
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.features.appwidgets.WidgetThemeColors

class TagChipStyler(private val context: Context) {

    private val darkTextColor = ContextCompat.getColor(context, R.color.tag_text_color_for_dark)
    private val lightTextColor = ContextCompat.getColor(context, R.color.tag_text_color_for_light)
    private val strokeWidth = context.dpToPx(2)

    fun applyStyle(chipView: View, tagColors: TagColors) {
        // mutate() lets this chip's background change without changing other views that share the
        // same drawable.
        chipView.background.mutate().setStroke(strokeWidth, tagColors.strokeColor)
        chipView.background.mutate().setColor(tagColors.backgroundColor)
    }

    fun resolveColorsFromHex(hexTagColor: String?): TagColors =
        resolveColors(hexTagColor?.let { ColorResolver.parseColor(it) })

    /**
     * With no parseable tag color, the background, text and stroke all fall back to the widget
     * theme's secondaryColor. With a parseable color, the background and stroke use that color and
     * the text is chosen by getTextColor.
     */
    fun resolveWidgetColors(hexTagColor: String?, widgetTheme: WidgetThemeColors): TagColors {
        val parsedColor = hexTagColor?.let { ColorResolver.parseColor(it) }

        return TagColors(
            parsedColor != null,
            parsedColor ?: widgetTheme.secondaryColor,
            parsedColor?.let { getTextColor(it) } ?: widgetTheme.secondaryColor,
            parsedColor ?: widgetTheme.secondaryColor
        )
    }

    /**
     * A null color falls back to the app background for the background and the text, and to
     * colorSecondary for the stroke; the flag is false.
     */
    fun resolveColors(backgroundColor: Int?): TagColors {
        val resolvedBackgroundColor = backgroundColor ?: ColorResolver.resolveColor(
            context,
            R.attr.appBackgroundColor
        )
        return TagColors(
            backgroundColor != null,
            resolvedBackgroundColor,
            getTextColor(resolvedBackgroundColor),
            backgroundColor ?: ColorResolver.resolveColor(
                context,
                R.attr.colorSecondary
            )
        )
    }

    fun getTextColor(color: Int): Int {
        return if (ColorResolver.isLightColor(color)) lightTextColor else darkTextColor
    }

}
