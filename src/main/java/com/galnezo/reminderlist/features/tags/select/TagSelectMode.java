/*
 * Two modes, VIEW and SELECT, numbered for switches by TagSelectModeMapping.
 */
package com.galnezo.reminderlist.features.tags.select;

public enum TagSelectMode {
    VIEW,
    SELECT
}
