/*
 * Supplies, as a function, the fixed message saying the drafts order did not change.
 */
package com.galnezo.reminderlist.features.board

object NoChangeMessage : () -> String {
  override fun invoke() = "There's no change in drafts order"
}
