/*
 * Binds a note row and routes its tag and note taps: while the title editor reports editable, taps
 * feed a title into it, otherwise they go to the tag listener.
 */
package com.galnezo.reminderlist.features.note.list

import android.view.ViewGroup
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.core.db.entity.MiniTag

class NoteViewHolder(
  parent: ViewGroup,
  callback: TagListener,
  selectionCallback: TitleEditor
): BaseNoteViewHolder(parent, R.layout.common_note_item_layout) {

  private val binder = NoteItemViewHolder(
    itemView as ViewGroup,
    openTag = { tag: MiniTag ->
      if(selectionCallback.isEditable()) {
        // The tapped tag is ignored here, and nothing is set when getDescription returns null.
        getDescription()?.run(selectionCallback::setTitle)
      } else {
        callback.onTagSelected(tag)
      }
    },
    openNote = {
      if(selectionCallback.isEditable()) {
        selectionCallback.setTitle(it.label)
      } else {
        callback.onSortReset(it)
      }
    }
  )

  override fun bindItem(item: ListTask, selected: Boolean?) {
    super.bindItem(item, selected)
    binder.bind(item)
  }
}
