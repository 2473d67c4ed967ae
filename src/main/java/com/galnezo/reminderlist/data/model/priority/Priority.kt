package com.galnezo.reminderlist.data.model.priority

import android.content.Context
import com.galnezo.reminderlist.R

/**
 * How urgent a note, task or bookmark is. level is the value the database stores; a higher level
 * is more urgent.
 */
enum class Priority(val level: Int) {
    UNPRIORITZED(0),
    LOW(1),
    MEDIUM(2),
    HIGH(3),
}

fun Priority.getLabel(context: Context): String = context.getString(
    when (this) {
        Priority.UNPRIORITZED -> R.string.priority_none
        Priority.LOW -> R.string.priority_low
        Priority.MEDIUM -> R.string.priority_medium
        Priority.HIGH -> R.string.priority_high
    }
)

/**
 * The short form used in metadata lines: one "!" per level, empty for no priority.
 */
fun Priority.getMetadataLabel(): String = "!".repeat(level)
