/*
 * Abstract base for a bookmark detail state; each subclass must supply its own hashCode.
 */
package com.galnezo.reminderlist.features.bookmarks.detail;

public abstract class BookmarkDetailState2 {

    @Override
    public abstract int hashCode();

    public final boolean isChecked() {
        throw null;
    }

    public final String getTitle() {
        throw null;
    }
}
