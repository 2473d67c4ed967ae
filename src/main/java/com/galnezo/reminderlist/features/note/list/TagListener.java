/*
 * Callbacks for list events: picking a tag, toggling a task's status, and resetting its sort.
 */
package com.galnezo.reminderlist.features.note.list;

import com.galnezo.reminderlist.core.db.entity.MiniTag;

public interface TagListener {
    void onTagSelected(MiniTag tag);

    void toggleTaskStatus(ListTask listTask);

    void onSortReset(ListTask listTask);
}
