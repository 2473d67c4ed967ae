/*
 * Converts board lists between the database entity (BoardList), the in-app model (BoardList2) and
 * the network model (NBoardList), and orders and summarizes the notes of a list. The sort order is
 * stored as an Int in the entities and becomes a ListSortOrder in the model. sortWithOrder picks
 * one comparator per ListSortOrder and returns a new list. The public sortNotes overloads both
 * delegate to it. calculateProgress counts tasks, completed and overdue items for a ListProgress,
 * and the remaining helpers build display text or colors from a list.
 */
package com.galnezo.reminderlist.features.board

import android.content.Context
import app.theme.ColorResolver
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.core.db.entity.BoardList
import com.galnezo.reminderlist.core.networking.model.NBoardList
import com.galnezo.reminderlist.features.note.Note2
import com.galnezo.reminderlist.features.note.NoteStatus
import com.galnezo.reminderlist.features.note.NoteType
import com.galnezo.reminderlist.util.passThrough
import com.galnezo.reminderlist.util.toDateTime
import java.util.Locale
import org.threeten.bp.LocalDate

/**
 * Flags count as true only when the stored value is exactly 1, so any other number, including 2,
 * reads as false.
 */
internal fun BoardList.toModel(): BoardList2 =
    BoardList2(
        id = id,
        serverId = serverId,
        boardId = boardId,
        title = title,
        sortMode = sortOrder.toSortMode(),
        color = color,
        order = order,
        created = createdAt.toDateTime(),
        updated = updatedAt.toDateTime(),
        deleted = isDeleted == 1,
        archived = isArchived == 1,
        syncedAt = syncedAt,
    )

/**
 * Reads back the Int that toEntity and toNetworkEntity write from sortMode.index. Any value
 * outside 0..8, such as -1 or 9, falls back to CREATED_ASC and hands a message naming the bad
 * value to passThrough.
 */
internal fun Int.toSortMode(): ListSortOrder =
    when (this) {
        0 -> ListSortOrder.CREATED_DESC
        1 -> ListSortOrder.CREATED_ASC
        2 -> ListSortOrder.PRIORITY_DESC
        3 -> ListSortOrder.PRIORITY_ASC
        4 -> ListSortOrder.MANUAL
        5 -> ListSortOrder.ALPHABET_ASC
        6 -> ListSortOrder.ALPHABET_DESC
        7 -> ListSortOrder.DUE_DATE_ASC
        8 -> ListSortOrder.DUE_DATE_DESC
        else ->
            ListSortOrder.CREATED_ASC.also {
                it.passThrough {
                    "Invalid sort mode from db: $this"
                }
            }
    }

internal fun BoardList2.toEntity(): BoardList =
    BoardList(
        id = id,
        serverId = serverId,
        boardId = boardId,
        title = title,
        color = color,
        sortOrder = sortMode.index,
        order = order,
        updatedAt = updated.toEpochSecond(),
        createdAt = created.toEpochSecond(),
        isDeleted = if (deleted) 1 else 0,
        isArchived = if (archived) 1 else 0,
        syncedAt = syncedAt,
    )

/**
 * Carries the same fields as toEntity, with the boolean flags written as 1 or 0 under the network
 * field names.
 */
internal fun BoardList2.toNetworkEntity(): NBoardList =
    NBoardList(
        id = id,
        serverId = serverId,
        boardId = boardId,
        title = title,
        color = color,
        sortOrder = sortMode.index,
        order = order,
        updatedAt = updated.toEpochSecond(),
        createdAt = created.toEpochSecond(),
        deleted = if (deleted) 1 else 0,
        archived = if (archived) 1 else 0,
        syncedAt = syncedAt,
    )

internal fun List<BoardList>.toModel(): List<BoardList2> = map { it.toModel() }

/**
 * Adds the draft count only when it is positive: title "Work" with 3 drafts gives "Work (3)", and
 * with 0 drafts gives just "Work".
 */
internal fun BoardList2.nameWithCount(): String {
    val total = totalDrafts
    val suffix = if (total > 0) " ($total)" else ""
    return "$title$suffix"
}

/**
 * Orders by order first, then by title for lists that share an order value.
 */
internal fun Collection<BoardList2>.sorted(): List<BoardList2> =
    sortedWith(
        compareBy<BoardList2> { it.order }
            .thenBy { it.title },
    )

internal fun List<Note2>.sortWithOrder(
    sortMode: ListSortOrder,
    locale: Locale,
): List<Note2> =
    when (sortMode) {
        ListSortOrder.PRIORITY_DESC ->
            sortedWith(PriorityDescComparator)
        ListSortOrder.PRIORITY_ASC ->
            sortedWith(
                compareBy(
                    { it.priority },
                    { it.created },
                    { it.timestamp },
                ),
            )
        // Sorts ascending on all three keys and then reverses the whole result, so notes tied on
        // every key also come out in reverse input order.
        ListSortOrder.CREATED_DESC ->
            sortedWith(
                compareBy(
                    { it.created },
                    { it.priority.level },
                    { it.timestamp },
                ),
            ).reversed()
        ListSortOrder.CREATED_ASC ->
            sortedWith(
                compareBy(
                    { it.created },
                    { it.priority.level },
                    { it.timestamp },
                ),
            )
        // Both titles are lowercased with the caller's locale before comparing, so case never
        // decides the order.
        ListSortOrder.ALPHABET_ASC ->
            sortedWith { l1, l2 ->
                compareValues(
                    l1.displayTitle.lowercase(locale),
                    l2.displayTitle.lowercase(locale),
                )
            }
        // The arguments are swapped relative to ALPHABET_ASC to get descending order.
        ListSortOrder.ALPHABET_DESC ->
            sortedWith { l1, l2 ->
                compareValues(
                    l2.displayTitle.lowercase(locale),
                    l1.displayTitle.lowercase(locale),
                )
            }
        ListSortOrder.MANUAL ->
            sortedWith { o1, o2 ->
                val l1 = o1.list?.order
                // compareValues ranks a null list order before any number, so notes without a list
                // come first. Notes with equal order keep their input order because sortedWith is
                // stable.
                val l2 = o2.list?.order
                compareValues(l1, l2)
            }
        ListSortOrder.DUE_DATE_ASC -> sortedWith(DueDateAscComparator)
        ListSortOrder.DUE_DATE_DESC -> sortedWith(DueDateDescComparator)
    }

private object PriorityDescComparator : Comparator<Note2> {
    override fun compare(l1: Note2, l2: Note2): Int {
        // Ties on priority fall back to ascending timestamp and then to ascending creation time.
        if (l1.priority == l2.priority) {
            var result = Timestamp.getAscending().compare(l1.timestamp, l2.timestamp)
            if (result == 0) result = l1.created.compareTo(l2.created)
            return result
        }
        // l1 precedes l2 when its priority level is higher, i.e. sorts first
        return l2.priority.level - l1.priority.level
    }
}

private object DueDateAscComparator : Comparator<Note2> {
    override fun compare(l1: Note2, l2: Note2): Int {
        val result = Timestamp.getAscending().compare(l1.timestamp, l2.timestamp)
        // When the due timestamps compare equal, the note with the higher priority level comes
        // first.
        if (result == 0) return l2.priority.level - l1.priority.level
        return result
    }
}

private object DueDateDescComparator : Comparator<Note2> {
    override fun compare(l1: Note2, l2: Note2): Int {
        // Uses the descending timestamp comparator and breaks ties the same way as
        // DueDateAscComparator.
        val result = Timestamp.getDescending().compare(l1.timestamp, l2.timestamp)
        if (result == 0) return l2.priority.level - l1.priority.level
        return result
    }
}

/**
 * Returns null when no list is selected or when the selected id has no entry in lists.
 */
internal fun BoardState.currentList(): BoardList2? =
    currentListId?.let { lists[it] }

internal fun BoardList2.toBoardListName(): BoardListName =
    BoardListName(
        id = id,
        title = title,
        color = color,
    )

/**
 * Uses the list's own color when it has one, otherwise the theme's secondaryTextColor attribute.
 */
internal fun resolveTextColor(boardList: BoardListName?, context: Context): Int =
    if (boardList?.colorValue != null) boardList.colorValue!!
    else ColorResolver.resolveColor(context, R.attr.secondaryTextColor)

/**
 * Example: 5 notes with 3 tasks, 1 of them DONE and 1 undone task due yesterday, give total 3,
 * completed 1, overdue 1 and notes 2.
 */
internal fun List<Note2>.calculateProgress(goal: Int): ListProgress {
    val tasks = this.filter { it.type == NoteType.TASK }
    val todo = this.size - tasks.count()
    val completed = tasks.filter { it.taskStatus == NoteStatus.DONE }.count()
    val today = LocalDate.now()

    val total = tasks.size
    val pastDue =
        tasks
            .filter { it.taskStatus != NoteStatus.DONE }
            .map { it.timestamp?.date }
            .filterNotNull()
            .filter { it < today }
            .count()

    return ListProgress.create(
        total = total,
        completed = completed,
        overdue = pastDue,
        notes = todo,
        rtasks = goal,
    )
}

internal fun ListSortOrder.text(context: Context): String {
    // A labelRes of 0 means the order has no label, so only the title is shown. Otherwise the
    // label follows in parentheses after two spaces.
    return if (labelRes == 0) {
        context.getString(titleRes)
    } else {
        "${context.getString(titleRes)}  (${context.getString(labelRes)})"
    }
}

/**
 * The extension and the top-level sortNotes would have the same JVM signature, so this one gets a
 * different JVM name.
 */
@JvmName("sortNotesBy")
fun List<Note2>.sortNotes(sortMode: ListSortOrder, locale: Locale): List<Note2> = sortWithOrder(sortMode, locale)

fun sortNotes(notes: List<Note2>, sortMode: ListSortOrder, locale: Locale): List<Note2> = notes.sortWithOrder(sortMode, locale)
