package com.galnezo.reminderlist.features.tags

import com.galnezo.reminderlist.core.db.entity.Tag
import k.b.a.t

object TagFactory {

    fun createTag(name: String, description: String, icon: String?): Tag {
        // The timestamps come from two separate calls, so createdAt and modifiedAt are not
        // guaranteed equal.
        return Tag(
            id = "",
            name = name,
            description = description,
            icon = icon,
            createdAt = t.P().x(),
            modifiedAt = t.P().x(),
            version = 0)
    }

}
