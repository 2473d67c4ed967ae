/*
 * Stands in for a callback with a function whose invocation does nothing.
 */
package com.galnezo.reminderlist.features.board

object NoOpAction : () -> Unit {
  override fun invoke() {
    doNothing()
  }

  fun doNothing() {}
}
