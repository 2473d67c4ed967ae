package com.galnezo.reminderlist.features.tags

import com.galnezo.reminderlist.core.db.entity.Tag
import org.threeten.bp.ZonedDateTime

object TagFactory {

    fun createTag(name: String, description: String, icon: String?): Tag {
        // The timestamps come from two separate calls, so createdAt and updatedAt are not
        // guaranteed equal.
        return Tag(
            id = "",
            name = name,
            description = description,
            color = icon,
            createdAt = ZonedDateTime.now().toEpochSecond(),
            updatedAt = ZonedDateTime.now().toEpochSecond())
    }

}
