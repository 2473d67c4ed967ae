package com.galnezo.reminderlist.features.task.repeating.details

/**
 * What asked for a save: the done button, a back press, or a confirmed update.
 */
typealias SaveTrigger = RepeatingTaskAction2

typealias SaveTaskRequest = RepeatingTaskAction2
