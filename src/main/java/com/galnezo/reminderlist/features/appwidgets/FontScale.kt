package com.galnezo.reminderlist.features.appwidgets

/**
 * The widget's text size: [value] is what the settings store, [scaleFactor] multiplies the regular
 * sizes.
 */
enum class FontScale(val value: Int, val scaleFactor: Float) {
    SMALL(0, 0.85f),
    NORMAL(1, 1.0f),
    LARGE(2, 1.2f),
    EXTRA_LARGE(3, 1.4f)
}

/** The scale stored as this value; unknown values give [FontScale.NORMAL]. */
fun Int.fontScaleFromIndex(): FontScale = FontScale.values().firstOrNull { it.value == this } ?: FontScale.NORMAL
