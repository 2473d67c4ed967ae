package com.galnezo.reminderlist.features.checklist

/**
 * The checklist being edited for the entity named by source. loading is set once a checklist, new
 * or stored, is in the state; original is the stored one as loaded, for a rollback.
 */
data class ChecklistState(
    val initialized: Boolean = false,
    val loading: Boolean = false,
    val dirty: Boolean = false,
    val source: String = "",
    val checklist: Checklist = emptyChecklist(),
    val original: Checklist? = null,
) {
    val isLoaded: Boolean get() = loading
}
