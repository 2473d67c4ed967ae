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
