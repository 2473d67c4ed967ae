/*
 * Notes to push, each an UpdateNote, sent under the "notes" key.
 */
package com.galnezo.reminderlist.core.networking.model

import com.squareup.moshi.Json

data class NoteUpdateRequest(
    @Json(name = "notes") val notes: List<UpdateNote>
)
