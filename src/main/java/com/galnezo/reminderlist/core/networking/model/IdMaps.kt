package com.galnezo.reminderlist.core.networking.model

import com.galnezo.reminderlist.core.db.entity.Tag

/**
 * Maps of response items by their server id. Items without a server id are left out.
 */
object IdMaps {

    fun tagsById(tags: List<Tag>?): Map<Int, Tag> =
        tags.orEmpty().mapNotNull { tag -> tag.serverId?.let { it to tag } }.toMap()

    fun boardListsById(lists: List<NBoardList>?): Map<Int, NBoardList> =
        lists.orEmpty().mapNotNull { list -> list.serverId?.let { it to list } }.toMap()
}
