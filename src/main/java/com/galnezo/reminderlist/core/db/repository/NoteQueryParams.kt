/*
 * Sealed set of query descriptions that NoteQueryBuilder.buildQuery turns into SQL, one branch per
 * subtype.
 */
package com.galnezo.reminderlist.core.db.repository

sealed class NoteQueryParams {
    /**
     * isTasksOnly and isPendingOnly are shared by the three timed variants and add extra filters
     * after the time condition.
     */
    sealed class TimedQueryParams(
        val isTasksOnly: Boolean,
        val isPendingOnly: Boolean,
    ) : NoteQueryParams() {
        class TimestampRangeParams(
            val startTimestamp: Long,
            val endTimestamp: Long,
            isTasksOnly: Boolean,
            isPendingOnly: Boolean,
        ) : TimedQueryParams(isTasksOnly, isPendingOnly)

        /**
         * limit is bound as the SQL limit, with results sorted by timestamp ascending here and
         * descending for BeforeTimestampParams.
         */
        class AfterTimestampParams(
            val timestamp: Long,
            val limit: Int,
            isTasksOnly: Boolean,
            isPendingOnly: Boolean,
        ) : TimedQueryParams(isTasksOnly, isPendingOnly)

        class BeforeTimestampParams(
            val timestamp: Long,
            val limit: Int,
            isTasksOnly: Boolean,
            isPendingOnly: Boolean
        ) : TimedQueryParams(isTasksOnly, isPendingOnly)
    }

    data class Search(
        val query: String,
        val shouldHaveListId: Boolean,
    ) : NoteQueryParams()

    data class Tag(
        val tag: String,
        val shouldHaveListId: Boolean,
    ) : NoteQueryParams()

    /**
     * Each field is optional: a null bound or an empty tag list adds no filter, so the defaults
     * select every non-deleted note.
     */
    data class Export(
        val startTimestamp: Long? = null,
        val endTimestamp: Long? = null,
        val tags: List<String> = emptyList(),
    ) : NoteQueryParams()

    data class UnplannedTasks (
        val completedTasks: Boolean
    ) : NoteQueryParams()

    object NotesWithoutListParams: NoteQueryParams()

    data class BoardListTasks(
        val listId: String,
        val completed: Boolean
    ) : NoteQueryParams()
}
