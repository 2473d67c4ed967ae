/*
 * Converts bookmarks between the domain model and the database entity, one at a time or as lists.
 * Priority is stored as its level, times as epoch seconds and the deleted flag as 1 or 0. Tags and
 * checklist are neither written nor read, so they come back as an empty set and null.
 */
package com.galnezo.reminderlist.bookmark.mapping

import com.galnezo.reminderlist.data.model.priority.PriorityMapper
import com.galnezo.reminderlist.core.db.entity.MiniTag
import com.galnezo.reminderlist.core.db.entity.replace
import com.galnezo.reminderlist.util.toDateTime
import com.galnezo.reminderlist.core.db.entity.Bookmark as BookmarkEntity

/**
 * toEpochSecond drops the zone and the sub-second part, so 10:00:00.750 and 10:00:00 are stored as
 * the same second.
 */
fun Bookmark.toEntity() =
    BookmarkEntity(
        id = id,
        serverId = serverId,
        title = title,
        description = description,
        priority = priority.level,
        createdAt = created.toEpochSecond(),
        updatedAt = updated.toEpochSecond(),
        syncedAt = syncedAt,
        isDeleted = if (deleted) 1 else 0,
    )

/**
 * Only isDeleted == 1 counts as deleted; 0 or any other value reads as not deleted.
 */
fun BookmarkEntity.toModel() =
    Bookmark(
        id = id,
        serverId = serverId,
        title = title,
        description = description,
        priority = PriorityMapper.toPriority(priority),
        created = createdAt.toDateTime(),
        updated = updatedAt.toDateTime(),
        syncedAt = syncedAt,
        deleted = isDeleted == 1,
    )

fun List<BookmarkEntity>.toModel(): List<Bookmark> = map { it.toModel() }

fun List<Bookmark>.updateTag(tag: MiniTag) =
    replace(tag) { bookmark, tags ->
        bookmark.copy(tags = tags)
    }

/**
 * The mappers above, for callers that reach them through an object.
 */
object BookmarkMapper {
    fun toEntity(bookmark: Bookmark): BookmarkEntity = bookmark.toEntity()

    fun toModel(entity: BookmarkEntity): Bookmark = entity.toModel()

    fun toModels(entities: List<BookmarkEntity>): List<Bookmark> = entities.toModel()
}
