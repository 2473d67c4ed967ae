package com.galnezo.reminderlist.core.networking.model

import com.galnezo.reminderlist.core.db.entity.Tag

/**
 * A response that carries tags, for [TagNameLookup].
 */
interface TagSyncResponse {
    val tags: List<Tag>?
}
