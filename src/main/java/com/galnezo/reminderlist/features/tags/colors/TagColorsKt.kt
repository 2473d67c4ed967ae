package com.galnezo.reminderlist.features.tags.colors

import android.widget.ImageView
import app.theme.delta

/**
 * This order is the order of swatches in the color sheet: yellow comes before warm here, unlike
 * the declaration order below.
 */
fun allColors(): List<String> {
    return cool_colors() +
            green_colors() +
            yellow_colors() +
            warm_colors() +
            pink_colors()
}

/**
 * Each entry is a "#RRGGBB" string given to ColorResolver.parseColor; the trailing comments are
 * display labels only.
 */
fun cool_colors(): List<String> {
    return listOf(
        // Grays
        "#8C93A8" /* Steel Gray */,
        "#C4D7F2" /* Denim */,

        //blues
        "#05B2DC" /* Fluorescent Blue */,
        "#7D83FF" /* Soft Periwinkle */,

        // Purples
        "#7D5BA6" /* Purple Plum */,
        "#7C3D8F" /* Royal Purple */,
        "#087CA7" /* Caribbean Cyan */,
        "#6320EE" /* Neon Violet */

    )
}

fun green_colors(): List<String> {
    return listOf(
        "#B0E298" /* Mint Green */,
        "#59A96A" /* Jade */,
        "#5A7557" /* Dark Teal */,
        "#44FFD2" /* Turquoise */,
        "#00BD9D" /* Nebula Green */,
        "#04E824" /* Neon Green */,
        "#18FF6D" /* Neon Mint */

    )
}

fun warm_colors(): List<String> {
    return listOf(
        "#FF8427" /* Neon Orange */,
        "#F05D5E" /* Coral Red */,
        "#F34213" /* Tomato Red */,

        )
}

fun pink_colors(): List<String> {
    return listOf(
        "#F4A9A4" /* Pastel Red */,
        "#FF82A9" /* Pastel Pink */,
        "#FF206E" /* Rose */,
        "#EF233C" /* Crimson */,
        "#990D35" /* Burgundy */
    )
}

fun yellow_colors(): List<String> {
    return listOf(
        "#E8DB7D" /* Straw Yellow */,
        "#FFDD47" /* Saffron Yellow */,
        "#FDAD0D" /* Sunlight Yellow */
    )
}


/**
 * Goes through delta under the key "tag_color" and then applies the hex with
 * TagColorBinder.applyColor.
 */
fun ImageView.setTagColor(tagColor: String?) {
    delta("tag_color", tagColor) { view, colorHex ->
        TagColorBinder.applyColor(view, colorHex)
    }
}
