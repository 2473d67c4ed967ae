/*
 * Wraps the checklists, each with its lines, pushed together under "checklists".
 */
package com.galnezo.reminderlist.core.networking.model

import com.squareup.moshi.Json

data class UpdateChecklistRequest(
    @Json(name = "checklists") val checklists: List<UpdateChecklist>
)
