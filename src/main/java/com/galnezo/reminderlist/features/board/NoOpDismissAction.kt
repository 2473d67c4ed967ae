/*
 * Serves as a dismiss callback whose invocation leaves everything unchanged.
 */
package com.galnezo.reminderlist.features.board

object NoOpDismissAction : () -> Unit {
  override fun invoke() {
    doNothing()
  }

  fun doNothing() {}
}
