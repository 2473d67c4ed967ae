package com.galnezo.reminderlist.core.db.entity

/**
 * A model that carries a set of tags.
 */
interface HasSetTag {
    val tags: Set<MiniTag>
}
