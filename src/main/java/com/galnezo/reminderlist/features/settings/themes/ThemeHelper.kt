/*
 * Gives helpers that turn stored theme ids and style resources into AppTheme values, with OCEAN as
 * the fallback. They also sort themes for display, read whether the current context theme is dark,
 * and build the title shown for a theme. The two lookup tables pair each id with the matching
 * style, so id 1 and DarkTheme both give DARK.
 */
package com.galnezo.reminderlist.features.settings.themes

import android.content.Context
import android.util.TypedValue
import com.galnezo.reminderlist.R

private val DEFAULT_THEME = AppTheme.OCEAN

// Themes with isLight set come first; each group is sorted by enum name
fun List<AppTheme>.appSort(): List<AppTheme> {
    val light = filter { it.isLight }.sortedBy { it.name }
    val dark = filter { !it.isLight }.sortedBy { it.name }
    return light + dark
}

fun getDefaultTheme(): AppTheme = DEFAULT_THEME

/**
 * Reads the dark flag from the context's current theme, not from the stored settings, so the
 * picker matches whatever style the activity has applied.
 */
fun Context.getPickerTheme(): Int {
    return if (isCurrentThemeDark()) {
        R.style.PickerDialogTheme_Dark
    } else {
        R.style.PickerDialogTheme
    }
}

/**
 * The theme whose stored id is this number, or the default theme (see [themeFromIndex]).
 */
fun Int.themeFromIndex(): AppTheme = themeFromIndex(this)

/**
 * Ids 1 to 16 each map to one theme. Zero, negative ids and ids above 16 return fallback, so by
 * default 14 and 99 both give OCEAN.
 */
fun themeFromIndex(index: Int, fallback: AppTheme = DEFAULT_THEME): AppTheme = when (index) {
    1 -> AppTheme.DARK
    2 -> AppTheme.LIGHT
    3 -> AppTheme.DEEPSEA
    4 -> AppTheme.ROYALE
    5 -> AppTheme.WHITE
    6 -> AppTheme.FOREST
    7 -> AppTheme.BEACH
    8 -> AppTheme.SPACE
    9 -> AppTheme.AQUA
    10 -> AppTheme.DARK_MATERIAL
    11 -> AppTheme.WHITE_BLUE
    12 -> AppTheme.LIGHT_LOW
    13 -> AppTheme.CARROT
    14 -> AppTheme.OCEAN
    15 -> AppTheme.OCEAN_DARK
    16 -> AppTheme.CHARCOAL
    else -> fallback
}

/**
 * A null style, or a style that is not listed, returns fallback. It does not throw.
 */
fun themeFromStyle(styleRes: Int?, fallback: AppTheme = DEFAULT_THEME): AppTheme = when (styleRes) {
    R.style.DarkTheme -> AppTheme.DARK
    R.style.LightTheme -> AppTheme.LIGHT
    R.style.FunkyTheme -> AppTheme.DEEPSEA
    R.style.RoyaleTheme -> AppTheme.ROYALE
    R.style.WhiteTheme -> AppTheme.WHITE
    R.style.ForestTheme -> AppTheme.FOREST
    R.style.BeachTheme -> AppTheme.BEACH
    R.style.SpaceTheme -> AppTheme.SPACE
    R.style.AquaTheme -> AppTheme.AQUA
    R.style.SpaceDarkMaterialTheme -> AppTheme.DARK_MATERIAL
    R.style.WhiteBlueTheme -> AppTheme.WHITE_BLUE
    R.style.LightLowTheme -> AppTheme.LIGHT_LOW
    R.style.CarrotTheme -> AppTheme.CARROT
    R.style.OceanTheme -> AppTheme.OCEAN
    R.style.OceanDarkTheme -> AppTheme.OCEAN_DARK
    R.style.CharcoalTheme -> AppTheme.CHARCOAL
    else -> fallback
}

fun Context.isCurrentThemeDark(): Boolean {
    val tv = TypedValue()
    // With resolveRefs true, a reference is followed to its final value, and any nonzero data
    // counts as dark.
    theme.resolveAttribute(R.attr.is_dark_theme, tv, true)
    return tv.data != 0
}

fun AppTheme.lockedTitle(context: Context, locked: Boolean): String {
    // The suffix is added only when the theme is not light and locked is true. In every other case
    // the plain localized name is returned.
    val iconLock = if (!this.isLight && locked) "  \uD83D\uDD12" else ""
    return "${context.getString(nameRes)}$iconLock"
}
