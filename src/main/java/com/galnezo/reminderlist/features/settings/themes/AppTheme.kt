/*
 * Lists every selectable theme as an enum entry that ties a style, a numeric id, a display-name
 * string and two color resources to two flags. ThemeGroups reads isDark to sort themes into day
 * and night groups, and ThemesFragment reads it to choose which dot to show. resolveBackground
 * picks one of the two color resources depending on whether the system is in dark theme.
 */
package com.galnezo.reminderlist.features.settings.themes

import android.content.Context
import androidx.annotation.ColorRes
import androidx.annotation.IntRange
import androidx.annotation.StringRes
import androidx.annotation.StyleRes
import app.theme.ColorResolver
import com.galnezo.reminderlist.R

/**
 * The id values run from 1 to 16 with no repeats, but they do not follow declaration order: WHITE
 * is 5 yet declared third, and DEEPSEA is 3. Ordinal or values() position therefore cannot stand
 * in for id. isDark and isLight are set independently, so an entry can have both true or both
 * false.
 */
enum class AppTheme(
    @StyleRes val styleRes: Int,
    @IntRange(from = 1)
    val id: Int,
    @StringRes val nameRes: Int,
    @ColorRes val accentColorRes: Int,
    @ColorRes val backgroundColorRes: Int,
    val isDark: Boolean,
    val isLight: Boolean
) {
    /**
     * DARK sets both isDark and isLight to true, so it falls in the night group because of isDark.
     */
    DARK(
        R.style.DarkTheme, 1, R.string.theme_dark,
        R.color.darkNotificationAccentColor, R.color.darkAccentColor, true, true
    ),
    LIGHT(
        R.style.LightTheme, 2, R.string.theme_light,
        R.color.lightNotificationAccentColor, R.color.lightBackgroundColor, false, true
    ),
    WHITE(
        R.style.WhiteTheme, 5, R.string.theme_white,
        R.color.whiteNotificationAccentColor, R.color.whiteBackgroundColor, false, false
    ),
    DEEPSEA(
        R.style.FunkyTheme, 3, R.string.theme_funky,
        R.color.funkyNotificationAccentColor, R.color.funkyAccentColor, isDark = true, isLight = false
    ),
    ROYALE(
        R.style.RoyaleTheme, 4, R.string.theme_royale,
        R.color.royaleNotificationAccentColor, R.color.royaleAccentColor, isDark = true, isLight = false
    ),
    FOREST(
        R.style.ForestTheme, 6, R.string.theme_forest,
        R.color.forestNotificationAccentColor, R.color.forestBackgroundColor, isDark = false, isLight = false
    ),
    BEACH(
        R.style.BeachTheme, 7, R.string.theme_beach,
        R.color.beachNotificationAccentColor, R.color.beachBackgroundColor, isDark = false, isLight = false
    ),
    SPACE(
        R.style.SpaceTheme, 8, R.string.theme_space,
        R.color.spaceNotificationAccentColor, R.color.spaceAccentColor, isDark = true, isLight = false
    ),
    AQUA(
        R.style.AquaTheme, 9, R.string.theme_aqua,
        R.color.aquaNotificationAccentColor, R.color.aquaAccentColor, isDark = true, isLight = false
    ),
    DARK_MATERIAL(
        R.style.SpaceDarkMaterialTheme, 10, R.string.theme_dark_material,
        R.color.darkMaterialNotificationAccentColor, R.color.darkMaterialAccentColor, isDark = true, isLight = false
    ),
    WHITE_BLUE(
        R.style.WhiteBlueTheme, 11, R.string.theme_white_blue,
        R.color.whiteBlueNotificationAccentColor, R.color.whiteBlueAccentColor, isDark = false, isLight = false
    ),
    LIGHT_LOW(
        R.style.LightLowTheme, 12, R.string.theme_light_low,
        R.color.lightLowNotificationAccentColor, R.color.lightLowAccentColor, isDark = false, isLight = true
    ),
    CARROT(
        R.style.CarrotTheme, 13, R.string.theme_carrot,
        R.color.carrotNotificationAccentColor, R.color.carrotAccentColor,
        isDark = false, isLight = false
    ),
    OCEAN(
        R.style.OceanTheme, 14, R.string.theme_ocean,
        R.color.oceanNotificationAccentColor, R.color.oceanAccentColor,
        isDark = false, isLight = true
    ),
    OCEAN_DARK(
        R.style.OceanDarkTheme, 15, R.string.theme_ocean_dark,
        R.color.oceanDarkNotificationAccentColor, R.color.oceanDarkAccentColor,
        isDark = true, isLight = true
    ),
    /**
     * CHARCOAL passes the same color resource for both colors, so resolveBackground returns it
     * whether or not the system is dark.
     */
    CHARCOAL(
        R.style.CharcoalTheme, 16, R.string.theme_charcoal,
        R.color.charcoalNotificationAccentColor, R.color.charcoalNotificationAccentColor,
        isDark = true, isLight = false
    );

    /**
     * In every entry the fourth argument, stored as accentColorRes, is a NotificationAccentColor
     * resource. This returns backgroundColorRes when ColorResolver.isSystemInDarkTheme(context) is
     * true and accentColorRes otherwise; for example, FOREST yields forestBackgroundColor in the
     * first case and forestNotificationAccentColor in the second.
     */
    @ColorRes
    fun resolveBackground(context: Context): Int {
        return if (ColorResolver.isSystemInDarkTheme(context)) {
            backgroundColorRes
        } else {
            accentColorRes
        }
    }
}
