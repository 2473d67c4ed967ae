/*
 * Header row in a note list, labeled by its own id.
 */
package com.galnezo.reminderlist.features.note.list

data class ListHeaderItem(
  val id: String,
  val title: app.theme.SnackbarMessage,
) : Labeled {
  override fun getLabel(): String = id
}
