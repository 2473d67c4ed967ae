package com.galnezo.reminderlist.features.board;

import androidx.recyclerview.widget.RecyclerView;

import com.galnezo.reminderlist.core.db.entity.MiniTag;
import com.galnezo.reminderlist.features.note.Note;

/**
 * Callbacks for interactions with board rows.
 */
public interface BoardListener {
    void onNoteClick(Note item);
    void onNoteLongClick(Note item);
    void onTagClick(MiniTag tag);
    /**
     * Takes the row's view holder, unlike the other callbacks, which take a note or tag.
     */
    void onDragStart(RecyclerView.ViewHolder holder);

    /**
     * The row's check: a task is marked done, or pending again.
     */
    void toggleStatus(Note item);

    default void openDraft(Note item) {
        onNoteClick(item);
    }

    default void openTag(MiniTag tag) {
        onTagClick(tag);
    }
}
