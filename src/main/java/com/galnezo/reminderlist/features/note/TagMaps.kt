package com.galnezo.reminderlist.features.note

import com.galnezo.reminderlist.core.db.entity.MiniTag

/**
 * Applies pending edits to a tag map keyed by tag id: the tags in [add] join [resource], then the
 * ids in [remove] leave it.
 */
fun mergeTagMaps(
    resource: Map<String, MiniTag>,
    add: Map<String, MiniTag>,
    remove: Map<String, MiniTag>,
): Map<String, MiniTag> = resource + add - remove.keys

/**
 * The tags of an item after an edit: the tags in [add] join this set, then the tags with the ids
 * in [remove] leave it. Tags are told apart by id, and an added tag replaces its older copy.
 */
fun Set<MiniTag>.mergeTags(add: Set<MiniTag>, remove: Set<MiniTag>): Set<MiniTag> =
    mergeTagMaps(associateBy { it.id }, add.associateBy { it.id }, remove.associateBy { it.id }).values.toSet()
