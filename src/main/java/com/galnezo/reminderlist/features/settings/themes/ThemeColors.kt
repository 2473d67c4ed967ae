package com.galnezo.reminderlist.features.settings.themes

import android.content.Context
import androidx.annotation.ColorInt
import app.theme.resolveColor
import com.galnezo.reminderlist.R

// Only the secondary color is kept; the primary one is resolved but not stored
internal class ThemeColors private constructor(
    @ColorInt
    primaryColor: Int,
    @ColorInt
    val secondaryColor: Int
) {

    companion object Factory {

        /**
         * secondaryColor is read from backgroundSecondaryColor, not colorSecondary. Both values
         * depend on the context's current theme.
         */
        fun create(context: Context): ThemeColors {
            return ThemeColors(
                context.resolveColor(R.attr.colorSecondary),
                context.resolveColor(R.attr.backgroundSecondaryColor)
            )
        }
    }

}
