/*
 * Maps the integer badgeType attribute to a TagStyle, and each TagStyle to its badge layout
 * resource.
 */
package com.galnezo.reminderlist.features.tags

import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.features.tags.TagStyle.ADDABLE
import com.galnezo.reminderlist.features.tags.TagStyle.ADDABLE_SMALL
import com.galnezo.reminderlist.features.tags.TagStyle.NORMAL
import com.galnezo.reminderlist.features.tags.TagStyle.REMOVABLE
import com.galnezo.reminderlist.features.tags.TagStyle.SMALL

object BadgeTypes {

    fun getLayoutId(style: TagStyle): Int = layoutIdOf(style)

    /**
     * Codes 1 to 5 map to styles. Any other code, including the -1 that BadgeFlexView passes when
     * the attribute is unset, returns fallback.
     */
    fun typeFromCode(code: Int, fallback: TagStyle): TagStyle = when (code) {
        1 -> SMALL
        2 -> NORMAL
        3 -> REMOVABLE
        4 -> ADDABLE
        5 -> ADDABLE_SMALL
        else -> fallback
    }

    /**
     * As an expression this when must be exhaustive, so every new style needs a layout here.
     */
    private fun layoutIdOf(style: TagStyle): Int = when (style) {
        REMOVABLE -> R.layout.note_badge_removable_layout
        NORMAL -> R.layout.note_badge_layout
        SMALL -> R.layout.note_badge_small_layout
        ADDABLE -> R.layout.note_badge_addable_layout
        ADDABLE_SMALL -> R.layout.note_badge_addable_small_layout

    }

}
