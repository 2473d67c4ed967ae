/*
 * Binds SettingsItem data into SimpleListItem views for a recycler list. createDelegate registers
 * the settings_list_item layout for SettingsItem through ItemBinderFactory, and both its bind
 * callback and the public bind route to bindItem.
 */
package com.galnezo.reminderlist.features.settings

import android.view.View
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.core.recycler.ItemBinder
import com.galnezo.reminderlist.core.recycler.ItemBinderFactory
import com.galnezo.reminderlist.widgets.SimpleListItem

object SettingsItemDelegate {

    /**
     * The view must be a SimpleListItem, or the cast throws ClassCastException.
     */
    private fun bindItem(view: View, settingsItem: SettingsItem) {
        val item = view as SimpleListItem

        item.setup(
            settingsItem.icon,
            settingsItem.title,
            settingsItem.subtitle
        )

        item.setDotVisible(settingsItem.showDot)

        // Setting the listener on every bind replaces any earlier one, so a reused view calls the
        // current item's onClick.
        view.setOnClickListener {
            settingsItem.onClick(it)
        }
    }

    @JvmStatic
    internal fun createDelegate(): ItemBinder {
        return ItemBinderFactory.createBindOnly(
            R.layout.settings_list_item,
            SettingsItem::class
        ) { view, items, position ->
            bind(view, items[position] as SettingsItem)
        }
    }

    @JvmStatic
    fun bind(view: View, settingsItem: SettingsItem) {
        bindItem(view, settingsItem)
    }
}
