/*
 * Limits selection in the notes list to task rows, checking either by position or by key through
 * the adapter's lookups.
 */
package com.galnezo.reminderlist.features.note.list

import com.galnezo.reminderlist.widgets.selection.ConditionalSelectionPredicate

class NoteSelectionProvider(
  private val adapter: NotesAdapter
): ConditionalSelectionPredicate<String>() {
  override fun canSelectPosition(position: Int): Boolean
      = adapter.getItemAt(position) is ListTask

  override fun canSelectItem(key: String): Boolean {
    // An empty key is accepted without any lookup.
    if(key.isEmpty()) return true
    val index = adapter.indexOfKey(key)
    return (index >= 0 && adapter.getItemAt(index) is ListTask)
  }
}
