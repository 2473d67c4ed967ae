/*
 * Holds a task's value or its error; either may be null.
 */
package com.galnezo.reminderlist.features.settings.backup.platform

class TaskResult<T>(val value: T? = null, val error: Exception? = null)
