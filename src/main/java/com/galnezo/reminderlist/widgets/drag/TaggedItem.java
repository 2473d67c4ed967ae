/*
 * Lets any item expose a string tag that other code can read.
 */
package com.galnezo.reminderlist.widgets.drag;

public interface TaggedItem {
    String getTag();
}
