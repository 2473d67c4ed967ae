/*
 * Builds a parameterized SQL query over the note table from a NoteQueryParams value and returns
 * the SQL text with its bind arguments in placeholder order. The constructor writes the SELECT
 * head, and buildQuery adds the joins and filters for the chosen variant. buildQuery then always
 * adds the is_deleted filter and, for the after/before variants, ORDER BY and limit. Nothing
 * resets sql, bindArgs or hasWhere, so a second buildQuery on one instance appends onto the first
 * query.
 */
package com.galnezo.reminderlist.core.db.repository

import com.galnezo.reminderlist.features.note.NoteStatus
import com.galnezo.reminderlist.features.note.NoteType
import com.galnezo.reminderlist.features.note.statusToDbInt
import com.galnezo.reminderlist.features.note.typeToDbInt

/**
 * isCount picks a COUNT(*) head instead of note.* rows; instances come only from Factory.create.
 */
class NoteQueryBuilder private constructor(isCount: Boolean) {
    private val sql = StringBuilder()
    private val bindArgs = mutableListOf<Any>()
    private var hasWhere = false

    companion object Factory {
        fun create(isCount: Boolean): NoteQueryBuilder {
            return NoteQueryBuilder(isCount)
        }
    }

    init {
        sql.apply {
            if (isCount)
                append("SELECT COUNT(*) FROM note ")
            else {
                append("SELECT note.* FROM note ")
            }
        }
    }

    /**
     * The first call writes WHERE and later calls write AND, with arguments appended in call
     * order. Every JOIN text must therefore be written before the first condition, which keeps the
     * placeholders aligned with bindArgs.
     */
    private fun addCondition(condition: String, vararg args: Any) {
        if (hasWhere) sql.append(" AND ") else sql.append(" WHERE ")
        sql.append(condition).append(" ")
        bindArgs.addAll(args)
        hasWhere = true
    }

    private fun addLimit(value: Int) {
        sql.append("limit ? ")
        bindArgs.add(value)
    }

    /**
     * order is pasted into the SQL text, not bound; here it is only ever "ASC" or "DESC".
     */
    private fun addOrderBy(order: String) {
        sql.append("ORDER BY note.timestamp $order ")
    }

    /**
     * Example: AfterTimestampParams(timestamp = 1000, limit = 20, isTasksOnly = true,
     * isPendingOnly = true) on a non-count builder yields SELECT note.* FROM note WHERE
     * (note.timestamp >= ? OR note.completed_at >= ?) AND note.note_type = ? AND note.task_status
     * = ? AND note.is_deleted = ? ORDER BY note.timestamp ASC limit ? ; with args [1000, 1000,
     * TASK int, PENDING int, 0, 20].
     */
    fun buildQuery(params: NoteQueryParams): Pair<String, Array<Any>> {
        when (params) {
            is NoteQueryParams.TimedQueryParams -> {
                when (params) {
                    is NoteQueryParams.TimedQueryParams.TimestampRangeParams -> {
                        // Both bounds are inclusive and each is bound twice; rows whose timestamp
                        // is NULL fall back to a completed_at inside the same window.
                        addCondition(
                            "((note.timestamp >= ? AND note.timestamp <= ?) OR (note.timestamp is NULL AND note.completed_at >= ? AND note.completed_at <= ?))",
                            params.startTimestamp, params.endTimestamp, params.startTimestamp, params.endTimestamp
                        )
                    }
                    is NoteQueryParams.TimedQueryParams.AfterTimestampParams -> {
                        addCondition(
                            "(note.timestamp >= ? OR note.completed_at >= ?)",
                            params.timestamp, params.timestamp
                        )
                    }
                    is NoteQueryParams.TimedQueryParams.BeforeTimestampParams -> {
                        addCondition(
                            "(note.timestamp <= ? OR note.completed_at <= ?)",
                            params.timestamp, params.timestamp
                        )
                    }
                }
                if (params.isTasksOnly) {
                    addCondition("note.note_type = ?", NoteType.TASK.typeToDbInt())
                    if (params.isPendingOnly) {
                        addCondition("note.task_status = ?", NoteStatus.PENDING.statusToDbInt())
                    }
                } else if (params.isPendingOnly) {
                    addCondition(
                        "( note.note_type = ? OR note.task_status = ? )",
                        NoteType.LOG.typeToDbInt(), NoteStatus.PENDING.statusToDbInt()
                    )
                }
            }
            is NoteQueryParams.Search -> {
                if (params.shouldHaveListId)
                    sql.append("INNER JOIN board_list_note ON board_list_note.note_id=note.id ")

                // A blank query adds no text filter, which leaves only the optional join and the
                // deleted check.
                params.query.takeIf(String::isNotBlank)?.let {
                    addCondition(
                        "( note.title LIKE ? OR note.description LIKE ? )",
                        "%$it%", "%$it%"
                    )
                }
            }
            is NoteQueryParams.Tag -> {
                // A blank tag skips both joins and the filter, so shouldHaveListId then has no
                // effect.
                params.tag.takeIf(String::isNotBlank)?.let {
                    sql.append("INNER JOIN note_tag ON note_tag.note_id=note.id ")
                    if (params.shouldHaveListId) {
                        sql.append("INNER JOIN board_list_note ON board_list_note.note_id=note.id ")
                    }
                    addCondition("note_tag.tag_id = ?", it)
                }
            }
            is NoteQueryParams.Export -> {
                params.tags.takeIf { it.isNotEmpty() }?.let {
                    // This clause bypasses addCondition, so hasWhere is set by hand for the
                    // timestamp filters that follow. For tags [a, b] the text ends IN (?,?)),
                    // where the second parenthesis closes the subquery.
                    sql.append("WHERE note.id IN (SELECT note_tag.note_id FROM note_tag WHERE note_tag.tag_id IN ")
                    sql.append(it.joinToString(",", "(", "))") { "?" })
                    bindArgs.addAll(it)
                    hasWhere = true
                }
                params.startTimestamp?.let { timestamp ->
                    addCondition("note.timestamp >= ?", timestamp)
                }
                params.endTimestamp?.let { timestamp ->
                    addCondition("note.timestamp <= ?", timestamp)
                }
            }
            is NoteQueryParams.UnplannedTasks -> {
                // The LEFT JOIN plus the NULL check keeps only notes that have no board_list_note
                // row.
                sql.append("LEFT JOIN board_list_note ON note.id=board_list_note.note_id ")
                addCondition("board_list_note.note_id is NULL ")
                addCondition("note.timestamp is NULL")
                addCondition("note.note_type = ?", 1)
                addCondition("note.task_status = ?",  if (params.completedTasks)  1 else  0)
            }
            is NoteQueryParams.NotesWithoutListParams -> {
                sql.append("LEFT JOIN board_list_note ON note.id=board_list_note.note_id ")
                addCondition("board_list_note.note_id is NULL ")
                addCondition("note.timestamp is NULL")
                addCondition("note.note_type = ?", 0)

            }
            is NoteQueryParams.BoardListTasks -> {
                sql.append("INNER JOIN board_list_note ON note.id=board_list_note.note_id ")
                addCondition("board_list_note.board_list_id = ?", params.listId)
                // When completed is false, no type or status filter is added, so every non-deleted
                // note in the list matches.
                if (params.completed) {
                    addCondition("note.note_type = ?", 1)
                    addCondition("note.task_status = ?", 1)
                }
            }
        }

        // This filter is added for every variant, so each query ends up with a WHERE clause.
        addCondition("note.is_deleted = ?", 0)

        // Only the after/before variants get ordering and a limit; the range variant and all the
        // others come back unordered.
        if (params is NoteQueryParams.TimedQueryParams) {
            when (params) {
                is NoteQueryParams.TimedQueryParams.TimestampRangeParams -> {}
                is NoteQueryParams.TimedQueryParams.AfterTimestampParams -> {
                    addOrderBy("ASC")
                    addLimit(params.limit)
                }
                is NoteQueryParams.TimedQueryParams.BeforeTimestampParams -> {
                    addOrderBy("DESC")
                    addLimit(params.limit)
                }
            }
        }

        sql.append(" ;")
        return sql.toString() to bindArgs.toTypedArray()
    }
}
