package com.galnezo.reminderlist.features.checklist

/**
 * Pairs a checklist with a flag saying whether it was updated.
 */
data class UpdatedChecklist(
    val updated: Boolean,
    val checklist: Checklist
)
