package com.galnezo.reminderlist.features.note.list

/**
 * The id from Labeled is what the header source reports for this row.
 */
data class ListHeaderItem(
  override val id: String,
  val title: g.b.a.k_2,
) : Labeled
