/*
 * Describes a menu entry through a label string and integer icon and title values.
 */
package com.galnezo.reminderlist.widgets;

public interface MenuItem2 {
    String getLabel();

    int getIcon();

    int getTitle();
}
