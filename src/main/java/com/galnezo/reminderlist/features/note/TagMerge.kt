package com.galnezo.reminderlist.features.note

import com.galnezo.reminderlist.core.db.entity.MiniTag

/**
 * These tags with [added] joined and [removed] taken out, matched by tag id.
 */
fun Set<MiniTag>.mergeTags(added: Set<MiniTag>, removed: Set<MiniTag>): Set<MiniTag> {
    val removedIds = removed.map { it.id }.toSet()
    return (this + added).distinctBy { it.id }.filterNot { it.id in removedIds }.toSet()
}
