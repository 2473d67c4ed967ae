/*
 * Shows a tag's color in an ImageView. A null or unparseable hex gives a reset icon tinted with
 * secondaryTextColor; any other value gives the swatch drawable tinted with the parsed color.
 */
package com.galnezo.reminderlist.features.tags.colors

import android.widget.ImageView
import app.theme.ColorResolver
import app.theme.setTint
import app.theme.setTintColor
import com.galnezo.reminderlist.R

object TagColorBinder {
    fun applyColor(imageView: ImageView, colorHex: String?) {
        val resolvedColor = colorHex?.let { ColorResolver.parseColor(it) }
        if (resolvedColor == null) {
            imageView.setImageResource(R.drawable.ic_format_color_reset_black_24dp)
            imageView.setTint(R.attr.secondaryTextColor)
        } else {
            imageView.setImageResource(R.drawable.color_sheet_item_background)
            imageView.setTintColor(resolvedColor)
        }
    }
}
