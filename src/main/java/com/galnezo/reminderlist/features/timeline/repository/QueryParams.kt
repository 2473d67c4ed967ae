package com.galnezo.reminderlist.features.timeline.repository

/**
 * The filter a timeline query carries. isAllEnabled is false when only tasks are shown.
 */
data class QueryParams(
    val isAllEnabled: Boolean,
    val isChecklistItemsEnabled: Boolean,
    val isCompletedEnabled: Boolean,
)
