/*
 * Pairs a validation error type string with the SnackbarMessage used to report it.
 */
package com.galnezo.reminderlist.features.reminders

data class ReminderMetadataValidationError(val type: String, val message: app.theme.SnackbarMessage)
