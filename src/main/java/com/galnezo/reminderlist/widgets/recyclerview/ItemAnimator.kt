package com.galnezo.reminderlist.widgets.recyclerview

import androidx.recyclerview.widget.DefaultItemAnimator

/**
 * Animates added, removed and moved rows; a row whose content changes is redrawn in place, without
 * the cross-fade that would make it flicker.
 */
class ItemAnimator : DefaultItemAnimator() {
    init {
        supportsChangeAnimations = false
    }
}
