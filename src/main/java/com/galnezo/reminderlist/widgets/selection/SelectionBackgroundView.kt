/*
 * Plain view whose only job is its background color, chosen once when it is constructed. In dark
 * theme it uses colorSecondary with an alpha value of 64; otherwise it uses
 * backgroundSecondaryColor. A theme change after creation does not update it.
 */
package com.galnezo.reminderlist.widgets.selection

import android.content.Context
import android.util.AttributeSet
import android.view.View
import app.theme.ColorResolver
import app.theme.resolveColor
import com.galnezo.reminderlist.R

class SelectionBackgroundView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
): View(context, attrs, defStyleAttr) {
    init {
        if (ColorResolver.isSystemInDarkTheme(context)) {
            setBackgroundColor(ColorResolver.resolveColorWithAlpha(context, R.attr.colorSecondary, 64))
        } else {
            setBackgroundColor(resolveColor(R.attr.backgroundSecondaryColor))
        }
    }
}
