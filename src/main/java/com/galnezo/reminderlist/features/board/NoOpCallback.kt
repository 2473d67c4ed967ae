/*
 * Gives a no-argument callback that runs and returns without any effect.
 */
package com.galnezo.reminderlist.features.board

object NoOpCallback : () -> Unit {
  override fun invoke() {
    doNothing()
  }

  fun doNothing() {}
}
