/*
 * A shared zero-argument function whose invoke does nothing.
 */
package com.galnezo.reminderlist.features.task.repeating.details

internal object NoOpFunction : Function0<Unit> {
    override fun invoke() {}
}
