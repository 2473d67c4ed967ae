package com.galnezo.reminderlist.features.tags.select

import com.galnezo.reminderlist.core.TransientEvents.TransientEvent
import com.galnezo.reminderlist.core.db.entity.MiniTag

/**
 * A tag tapped in VIEW mode; the screen opens its details.
 */
data class ViewTag(val tag: MiniTag) : TransientEvent
