/*
 * Result of a task update: a success flag and a count that defaults to 0.
 */
package com.galnezo.reminderlist.features.task.repeating

data class TaskUpdateResult(val success: Boolean, val count: Int = 0)
