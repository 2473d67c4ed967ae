/*
 * Callbacks for item clicks, long clicks, menu taps and section taps; the section callback
 * receives the row's view holder rather than an item.
 */
package com.galnezo.reminderlist.features.checklist;

/**
 * Callbacks for interactions with checklist items.
 */
public interface ChecklistListener {
    void onItemClick(ChecklistItem item);
    void onItemLongClick(ChecklistItem item);
    void onSectionClick(ChecklistItemViewHolder holder);
    void onItemMenuClick(ChecklistItem item);

}
