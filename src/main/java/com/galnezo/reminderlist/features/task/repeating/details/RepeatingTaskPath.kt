package com.galnezo.reminderlist.features.task.repeating.details

/**
 * The repeating-task editor's screen under the name its fragment reads it by.
 */
typealias RepeatingTaskPath = RepeatingTaskScreen
