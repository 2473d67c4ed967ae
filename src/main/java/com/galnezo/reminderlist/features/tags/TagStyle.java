/*
 * Five tag styles, whose ordinals index the TagStyleMapping switch table.
 */
package com.galnezo.reminderlist.features.tags;

public enum TagStyle {
    SMALL,
    NORMAL,
    REMOVABLE,
    ADDABLE,
    ADDABLE_SMALL
}
