/*
 * Pairs an optional checklist id, null by default, with a deleteIfNotSaved flag that defaults to
 * true.
 */
package com.galnezo.reminderlist.features.note

data class ChecklistState(
    val checklistId: String? = null,
    val deleteIfNotSaved: Boolean = true,
)
