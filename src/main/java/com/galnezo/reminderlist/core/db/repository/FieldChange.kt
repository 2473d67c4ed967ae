package com.galnezo.reminderlist.core.db.repository

/**
 * The new value of one changed field, as TaskEntity records it.
 */
data class FieldChange<T>(val value: T)
