/*
 * One suggestion row: its text, optional start icon and tap action.
 */
package com.galnezo.reminderlist.features.note.suggestions

import androidx.annotation.DrawableRes

class SuggestionItem(
  val text: String,
  @DrawableRes val iconRes: Int? = null,
  val callback: () -> Unit,
)
