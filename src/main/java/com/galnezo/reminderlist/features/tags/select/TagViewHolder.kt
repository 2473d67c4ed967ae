/*
 * Shows one tag row in a RecyclerView. bind keeps the tag, sets its name, shows the add button
 * only in SELECT mode and styles the colour swatch. The click listeners are set once in init and
 * read the last bound tag, so a click before any bind does nothing. The swatch is styled through
 * delta on its "color" tag property, which init sets to an empty string.
 */
package com.galnezo.reminderlist.features.tags.select

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.theme.delta
import app.theme.setTagProperty
import app.theme.show
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.core.db.entity.MiniTag
import com.galnezo.reminderlist.features.tags.colors.TagChipStyler

class TagViewHolder(itemView: View, private val tagHelper: TagChipStyler,
                     onAdd: (MiniTag) -> Unit, private val onTap: (MiniTag) -> Unit
) :
    RecyclerView.ViewHolder(itemView) {

    /**
     * The last tag given to bind; it changes when the holder is recycled for another row.
     */
    private var selectedTag: MiniTag? = null
     private val nameView: TextView = itemView.findViewById(R.id.tag_name)
     private val addButton: View = itemView.findViewById(R.id.tag_add)
     private val colorView: ImageView = itemView.findViewById(R.id.tag_color)
    init {
        addButton.setOnClickListener {
            selectedTag?.let(onAdd)
        }
        itemView.setOnClickListener {
            selectedTag?.let(onTap)
        }
        colorView.setTagProperty("color", "")
    }

    fun bind(tag: MiniTag, mode: TagSelectMode)
    {
        selectedTag = tag
        nameView.text = tag.name
        addButton.show(mode == TagSelectMode.SELECT)
        // The callback works from the new colour value: an unparsed hex gets the colour-reset
        // icon, and a parsed one clears the image so only the applied style shows.
        colorView.delta("color", tag.color) {
                _, _, new ->
            run {
                val colors = tagHelper.resolveColorsFromHex(new)
                tagHelper.applyStyle(colorView, colors)
                if (!colors.parsed)
                {
                    colorView.setImageResource(R.drawable.ic_format_color_reset_black_24dp)
                }
                else
                {
                    colorView.setImageDrawable(null)
                }
            }
        }

    }
}
