package com.galnezo.reminderlist.core.networking.model

import com.galnezo.reminderlist.core.db.entity.Tag

class TagNameLookup(private val response: TagSyncResponse) {

    /**
     * The map is built on the first tagNames call and reused for later calls on this instance.
     */
    private val tagMap by lazy {
        IdMaps.tagsById(response.tags)
    }

    /**
     * Resolves numeric tag ids to the ids of the matching [Tag]s of the response.
     * Ids without a matching tag, or whose tag has no id, are skipped.
     *
     * @param ids The numeric tag ids to resolve.
     * @return The resolved tag ids, or `null` if [ids] is null.
     */
    fun tagNames(ids: List<Int>?): List<String>? = ids?.mapNotNull { tagMap[it]?.id }
}
