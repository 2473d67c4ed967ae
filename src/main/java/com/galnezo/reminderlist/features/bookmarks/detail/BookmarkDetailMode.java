/*
 * Two modes for the bookmark detail screen: creating a bookmark or editing one.
 */
package com.galnezo.reminderlist.features.bookmarks.detail;

public enum BookmarkDetailMode {
    CREATE,
    EDIT,
}
