package com.galnezo.reminderlist.widgets.menu

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.galnezo.reminderlist.R

/**
 * An action button of the toolbar: [key] names it to the screen, [icon] draws it and [title]
 * describes it.
 */
data class ToolbarItem(val key: String, @DrawableRes val icon: Int, @StringRes val title: Int) {
    companion object {
        fun delete() = ToolbarItem("delete", R.drawable.ic_menu_delete_theme_24dp, R.string.cta_delete)

        fun info() = ToolbarItem("info", R.drawable.ic_menu_info_outline_theme_24dp, R.string.uikit_toolbar_info)

        fun reload() = ToolbarItem("reload", R.drawable.ic_menu_refresh_theme_24dp, R.string.uikit_toolbar_reload)

        fun more() = ToolbarItem("more", R.drawable.ic_menu_more_theme_24dp, R.string.uikit_toolbar_more)
    }
}
