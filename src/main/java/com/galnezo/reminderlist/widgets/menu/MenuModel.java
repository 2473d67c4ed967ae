/*
 * Describes a toolbar menu: a title message and three ToolbarItem actions ranked primary,
 * secondary and tertiary.
 */
package com.galnezo.reminderlist.widgets.menu;

import app.theme.SnackbarMessage;

public interface MenuModel {
    SnackbarMessage getTitle();

    ToolbarItem getPrimaryAction();

    ToolbarItem getSecondaryAction();

    ToolbarItem getTertiaryAction();
}
