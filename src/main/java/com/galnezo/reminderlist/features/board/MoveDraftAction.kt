/*
 * Wraps a UI action as a function that, when invoked, hands it to the board fragment's view model.
 */
package com.galnezo.reminderlist.features.board

import com.galnezo.reminderlist.core.model.UiAction

class MoveDraftAction(
  private val action: UiAction,
  private val fragment: BoardScreenFragment
) : () -> Unit {
  fun moveDraft() {
    fragment.viewModel.handleAction(action)
  }

  override operator fun invoke() {
    moveDraft()
  }
}
