package com.galnezo.reminderlist.core.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

fun Tag.mini(): MiniTag = MiniTag(id, serverId, name, color)

fun Set<Tag>.mini(): Set<MiniTag> {
    return this.map { it.mini() }.toSet()
}

fun List<Tag>.mini(): List<MiniTag> {
    return this.map { it.mini() }
}

fun List<TagEntry>.toMap(): Map<String, Set<MiniTag>> {
    val tagMap: HashMap<String, HashSet<MiniTag>> = hashMapOf()
    this.forEach {
        // Groups entries by item id; equal MiniTags collapse in the set, and items with no entries
        // get no key.
        val set: HashSet<MiniTag> = tagMap[it.itemId] ?: hashSetOf()
        set.add(MiniTag(it.tagId, it.serverId, it.title, it.color))
        tagMap[it.itemId] = set
    }
    return tagMap
}

/**
 * Updates/replaces a [MiniTag] for all items that have this tag.
 */
fun <T : HasSetTag> List<T>.replace(tag: MiniTag, update: (T, Set<MiniTag>) -> T) = map { item ->
    when {
        item.tags.any { it.id == tag.id } -> update(item, item.tags.replace(tag))
        else -> item
    }
}

/**
 * Updates/replaces a [MiniTag] in a given set of [MiniTag] objects.
 */
fun Set<MiniTag>.replace(tag: MiniTag): Set<MiniTag> {
    // Drops any tag with the same id and appends the new one, so the updated tag ends up last in
    // iteration order.
    return filter { it.id != tag.id }.plus(tag).toSet()
}

/**
 * Updates/replaces a [MiniTag] in this item if it has this tag.
 */
fun <T : HasSetTag> T.replace(tag: MiniTag, update: (T, Set<MiniTag>) -> T): T {
    return when {
        this.tags.any { it.id == tag.id } -> update(this, this.tags.replace(tag))
        else -> this
    }
}

/**
 * A tag row. type and sortorder order the tag lists; both are 0 for a user's tag.
 */
@Entity(tableName = "tags")
data class Tag(
    @PrimaryKey
    val id: String,
    @ColumnInfo(name = "server_id")
    val serverId: Int? = null,
    val name: String,
    val description: String = "",
    val color: String? = null,
    @ColumnInfo(name = "created_at")
    val createdAt: Long,
    @ColumnInfo(name = "updated_at")
    val updatedAt: Long,
    @ColumnInfo(name = "is_deleted")
    val isDeleted: Int = 0,
    @ColumnInfo(name = "synced_at")
    val syncedAt: Double? = null,
    val type: Int = 0,
    @ColumnInfo(name = "sortorder")
    val sortOrder: Int = 0
)
