/*
 * Room DAO for repeating tasks, their reminder pattern rows, and the mapping rows for the
 * instances made from them. Tasks are soft-deleted through is_deleted. The list, search, tag and
 * count queries filter deleted tasks out, while lookups by id, by server id or by a list of ids
 * still return them. setReminderPattern is the one transaction: it clears a task's patterns before
 * writing the new one.
 */
package com.galnezo.reminderlist.core.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import com.galnezo.reminderlist.core.db.entity.RepeatingTask
import com.galnezo.reminderlist.core.db.entity.RepeatingTaskInstance
import com.galnezo.reminderlist.core.db.entity.RepeatingTaskReminderPattern

/**
 * Repeating tasks, their reminder patterns and the notes made from them.
 */
@Dao
abstract class RepeatingTaskDao {
    /**
     * Returns null when no task has this id. A task flagged deleted is still returned.
     */
    @Query("SELECT * FROM repeating_task WHERE id = :id LIMIT 1")
    abstract fun findById(id: String): RepeatingTask?

    @Query("SELECT * FROM repeating_task WHERE server_id = :serverId LIMIT 1")
    abstract fun findByServerId(serverId: Int): RepeatingTask?

    @Query("SELECT * FROM repeating_task WHERE id IN (:ids)")
    abstract fun findByIds(ids: List<String>): List<RepeatingTask>

    /**
     * Only tasks not flagged deleted.
     */
    @Query("SELECT * FROM repeating_task WHERE is_deleted = 0")
    abstract fun findAll(): List<RepeatingTask>

    /**
     * Matches the text anywhere in the title or the description. LIKE wildcards typed in the query
     * are honoured.
     */
    @Query("SELECT * FROM repeating_task WHERE (title LIKE '%' || :query || '%' OR description LIKE '%' || :query || '%') AND is_deleted = 0")
    abstract fun searchByTitle(query: String): List<RepeatingTask>

    /**
     * Joins through the RepeatingTaskTags link table, so a task with no tags never appears.
     */
    @Query("SELECT repeating_task.* FROM repeating_task INNER JOIN RepeatingTaskTags ON RepeatingTaskTags.rtask_id = repeating_task.id WHERE RepeatingTaskTags.tag_id = :tagId AND repeating_task.is_deleted = 0")
    abstract fun findByTagId(tagId: String): List<RepeatingTask>

    @Query("SELECT COUNT(*) FROM repeating_task WHERE is_deleted = 0")
    abstract fun countActive(): Int

    /**
     * The default ABORT strategy makes a duplicate id throw.
     */
    @Insert
    abstract fun insert(task: RepeatingTask)

    @Update
    abstract fun update(task: RepeatingTask)

    /**
     * Only last_created changes; updated_at is left as it was.
     */
    @Query("UPDATE repeating_task SET last_created = :time WHERE id = :id")
    abstract fun updateLastCreated(id: String, time: Long)

    /**
     * An id that is not stored is skipped without error.
     */
    @Query("UPDATE repeating_task SET updated_at = :updatedAt WHERE id IN (:ids)")
    abstract fun markUpdated(ids: List<String>, updatedAt: Long)

    /**
     * Only sets the flag. updated_at is left alone here and changes through updateDeletedAt or
     * markUpdated.
     */
    @Query("UPDATE repeating_task SET is_deleted = 1 WHERE id = :id")
    abstract fun deleteRecord(id: String)

    /**
     * Writes updated_at, not a separate deletion column, for the given task.
     */
    @Query("UPDATE repeating_task SET updated_at = :time WHERE id = :id")
    abstract fun updateDeletedAt(id: String, time: Long)

    // reminder patterns

    @Query("SELECT * FROM repeating_task_reminder_pattern WHERE rtask_id = :taskId")
    abstract fun findReminderPatterns(taskId: String): List<RepeatingTaskReminderPattern>

    /**
     * Patterns for several tasks in one query.
     */
    @Query("SELECT * FROM repeating_task_reminder_pattern WHERE rtask_id IN (:taskIds)")
    abstract fun findReminderPatternsByIds(taskIds: List<String>): List<RepeatingTaskReminderPattern>

    @Insert
    abstract fun insertReminderPattern(pattern: RepeatingTaskReminderPattern)

    @Query("DELETE FROM repeating_task_reminder_pattern WHERE rtask_id = :taskId")
    abstract fun deleteReminderPatterns(taskId: String)

    /**
     * Replaces the task's pattern; null leaves it without one.
     */
    @Transaction
    open fun setReminderPattern(taskId: String, pattern: String?) {
        // Clearing first leaves the task with at most the one pattern written below. The delete
        // and the insert commit together.
        deleteReminderPatterns(taskId)
        if (pattern != null) {
            insertReminderPattern(RepeatingTaskReminderPattern(0, taskId, pattern))
        }
    }

    // instances

    @Query("SELECT * FROM rtask_instance_mapping WHERE rtask_id = :taskId AND original_timestamp >= :since")
    abstract fun findInstances(taskId: String, since: Long): List<RepeatingTaskInstance>

    /**
     * REPLACE: an instance row whose key already exists is overwritten.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertInstances(instances: List<RepeatingTaskInstance>)

    /**
     * Only rows of this task whose instance ids are listed are removed.
     */
    @Query("DELETE FROM rtask_instance_mapping WHERE rtask_id = :taskId AND instance_id IN (:instanceIds)")
    abstract fun deleteInstances(taskId: String, instanceIds: List<String>)
}
