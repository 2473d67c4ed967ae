/*
 * Wraps one inflated badge view and binds a MiniTag to it, setting its name and colors. Click
 * listeners are attached once in init and read the current tag at click time, so a holder can be
 * rebound without rewiring them.
 */
package com.galnezo.reminderlist.features.tags

import android.content.Context
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.theme.delta
import app.theme.setTagProperty
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.core.db.entity.MiniTag
import com.galnezo.reminderlist.features.tags.TagStyle.REMOVABLE
import com.galnezo.reminderlist.features.tags.colors.TagChipStyler
import com.galnezo.reminderlist.features.tags.colors.TagColors

class BadgeViewHolder(
        private val context: Context,
        parent: ViewGroup,
        badgeType: TagStyle,
        private val tagHelper: TagChipStyler,
        callback: ((MiniTag, Boolean) -> Unit)?
) {

    /**
     * Inflated against parent for its layout params but not attached; BadgeFlexView adds it with
     * addView.
     */
    private val itemView: View = LayoutInflater.from(context).inflate(BadgeTypes.getLayoutId(badgeType), parent, false)
    private val nameView: TextView = itemView.findViewById(R.id.badge_name)

    private var tag: MiniTag? = null

    fun getView(): View {
        return itemView
    }

    fun getTag(): MiniTag?{
        return tag
    }

    init {

        // Seeds the "color" property that the delta call in bind reads under the same key.
        itemView.setTagProperty("color", "")

        if (badgeType == REMOVABLE) {
            // Only removable layouts wire the remove button, and the safe call skips layouts
            // without it.
            itemView.findViewById<View>(R.id.badge_remove)?.setOnClickListener {
                val noteTag = getTag()
                if (noteTag != null) {
                    callback?.invoke(noteTag, true)
                }
            }
        }

        itemView.setOnClickListener {
            val noteTag = getTag()
            if (noteTag != null) {
                callback?.invoke(noteTag, false)
            }
        }

    }

    fun bind(tag: MiniTag?) {

        // Rebinding an equal tag does nothing, so repeated bindTags calls with the same data skip
        // the view work.
        if (this.tag == tag) return
        this.tag = tag

        // A null tag clears the name.
        val newName = tag?.name ?: ""
        setName(newName)

        itemView.delta("color", tag?.color) { _, _, hex ->
            val colors = tagHelper.resolveColorsFromHex(hex)
            applyColors(colors)
        }

        // The new name can change the badge width.
        itemView.requestLayout()
    }

    fun setName(value: String) {
        nameView.text = value
    }


    fun applyColors(colors: TagColors) {
        tagHelper.applyStyle(itemView, colors)

        nameView.setTextColor(colors.foregroundColor)
        // These icons exist only in some layouts, hence the safe calls.
        itemView.findViewById<ImageView>(R.id.badge_remove)?.imageTintList = ColorStateList.valueOf(colors.foregroundColor)
        itemView.findViewById<ImageView>(R.id.badge_add)?.imageTintList = ColorStateList.valueOf(colors.foregroundColor)
    }

}
