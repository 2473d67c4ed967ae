/*
 * Builds and shows a bottom sheet for choosing a tag color. show() inflates the sheet container
 * and looks up its FlexView; addColorItems then fills it with one color_sheet_item per entry. The
 * first entry is a reset icon that reports null. After it comes one swatch for each hex string
 * from allColors(), in list order. Each tappable item passes its choice to colorSelected and then
 * dismisses the same sheet, so the callback runs before the sheet closes.
 */
package com.galnezo.reminderlist.features.tags.colors

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import app.theme.ColorResolver
import app.theme.setTintColor
import app.theme.setTint
import app.theme.visible
import app.theme.show
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.widgets.BottomSheetFactory
import com.galnezo.reminderlist.widgets.FlexView

class ColorSheetDialog(
    private val context: Context,
    private val colorSelected: (color: String?) -> Unit
) {
    private fun addColorItems(view: FlexView, sheet: BottomSheetDialog) {
        val inflater = LayoutInflater.from(view.context)

        // The reset item is added first, so it always sits before the palette and lets the user
        // clear a tag's color.
        inflater.inflate(R.layout.color_sheet_item, view, false)
            .let { it as ImageView }
            .let { resetColorImageButton ->
                resetColorImageButton.setTint(R.attr.primaryTextColor)
                resetColorImageButton.setImageResource(R.drawable.ic_format_color_reset_black_24dp)
                resetColorImageButton.setOnClickListener {
                    colorSelected(null)
                    sheet.dismiss()
                }
                view.addView(resetColorImageButton)
            }

        allColors().forEach { color ->
            inflater.inflate(R.layout.color_sheet_item, view, false)
                .let { it as ImageView }
                .let { colorImageButton ->
                    val colorIntValue = ColorResolver.parseColor(color)
                    // Only a color that parseColor accepts gets a tint and a click listener.
                    // Otherwise the item is still added but passed to visible(false), so the order
                    // of the children matches allColors().
                    if (colorIntValue != null) {
                        colorImageButton.show()
                        colorImageButton.setTintColor(colorIntValue)
                        colorImageButton.setOnClickListener {
                            colorSelected(color)
                            sheet.dismiss()
                        }
                    } else {
                        colorImageButton.visible(false)
                    }
                    view.addView(colorImageButton)
                }
        }
        // The cast requires the container to carry LinearLayout.LayoutParams; any other params
        // type, or null, makes it throw. Reassigning the params applies the centering.
        view.layoutParams.let { layoutParams ->
            (layoutParams as LinearLayout.LayoutParams)
                .let {
                    it.gravity = Gravity.CENTER_HORIZONTAL
                    view.layoutParams = it
                }
        }
    }

    fun show() {
        val bottomSheetDialog = BottomSheetFactory.create(
            context,
            layoutResId = R.layout.color_sheet_bottom_sheet_container
        )
        // If the container id is missing, no items are added, but the sheet is still shown.
        bottomSheetDialog.findViewById<FlexView>(R.id.colors_container)?.let {
            addColorItems(it, bottomSheetDialog)
        }
        bottomSheetDialog.show()
    }
}
