/*
 * Resolves widget colours from theme attributes and font sizes from integer resources. Each value
 * is computed lazily on first access, then cached for the instance. updateWidget builds one from a
 * ContextThemeWrapper for the widget's chosen theme and reads only backgroundColor and
 * primaryTextColor.
 */
package com.galnezo.reminderlist.features.appwidgets

import android.content.Context
import android.content.res.Resources
import app.theme.resolve
import com.galnezo.reminderlist.R

class WidgetThemeColors(
    private val context: Context,
    private val theme: Resources.Theme
) {

    val secondaryColor by lazy {
        theme.resolve(R.attr.colorSecondary)
    }
    val backgroundColor by lazy {
        theme.resolve(R.attr.appBackgroundColor)
    }
    val primaryTextColor by lazy {
        theme.resolve(R.attr.primaryTextColor)
    }
    val secondaryTextColor by lazy {
        theme.resolve(R.attr.secondaryTextColor)
    }
    val backgroundSecondaryColor by lazy {
        theme.resolve(R.attr.backgroundSecondaryColor)
    }
    val errorColor by lazy {
        theme.resolve(R.attr.colorError)
    }

    /**
     * Font sizes come from the context's resources rather than the theme, so they do not vary with
     * the widget theme.
     */
    val fontSizeSmall by lazy {
        context.resources.getInteger(R.integer.widget_font_size_small)
    }

    val fontSizeRegular by lazy {
        context.resources.getInteger(R.integer.widget_font_size_regular)
    }

    val fontSizeLarge by lazy {
        context.resources.getInteger(R.integer.widget_font_size_large)
    }

    val fontSizeBig by lazy {
        context.resources.getInteger(R.integer.widget_font_size_big)
    }
}
