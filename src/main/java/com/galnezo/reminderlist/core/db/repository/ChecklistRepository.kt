/*
 * Declares checklist storage around Checklist2 and ChecklistItem2, plus the links that attach a
 * checklist to a note or a repeating task. The metadata calls return ChecklistMetadata counts,
 * singly for one id or keyed by id in the map forms. Some reads come in both a blocking and a
 * suspend form.
 */
package com.galnezo.reminderlist.core.db.repository

import com.galnezo.reminderlist.core.db.entity.ChecklistMetadata
import com.galnezo.reminderlist.core.networking.model.PushedChecklistModel
import com.galnezo.reminderlist.features.checklist.Checklist2
import com.galnezo.reminderlist.features.checklist.ChecklistItem2
import org.threeten.bp.ZonedDateTime

/**
 * Checklists with their items, and their links to notes and repeating tasks.
 */
interface ChecklistRepository {
    /**
     * Blocking form of loadCheckList; here includeDeleted has no default.
     */
    fun getChecklist(id: String, includeDeleted: Boolean): Checklist2?

    suspend fun loadCheckList(id: String, includeDeleted: Boolean = false): Checklist2?

    fun loadItemsList(ids: List<String>): List<ChecklistItem2>

    suspend fun loadChecklistItem(id: String): ChecklistItem2?

    fun searchChecklists(query: String): List<String>

    fun listChecklistsByType(type: Int): List<Checklist2>

    fun listChecklistsByFlag(flag: Int): List<Checklist2>

    suspend fun createOrUpdateEntity(checklist: Checklist2): Checklist2

    suspend fun createOrUpdate(item: ChecklistItem2): ChecklistItem2?

    suspend fun updateItemOrders(items: List<ChecklistItem2>)

    /**
     * Unlike replaceChecklist, it returns a String? rather than a Checklist2?, and
     * skipServerSynced defaults to false.
     */
    fun saveChecklist(checklist: Checklist2, skipServerSynced: Boolean = false): String?

    fun replaceChecklist(checklist: Checklist2): Checklist2?

    fun savePushedChecklists(checklists: List<PushedChecklistModel>)

    /**
     * Takes a ZonedDateTime, while Checklist stores updated_at as a Long.
     */
    suspend fun triggerChecklistUpdate(id: String, time: ZonedDateTime)

    suspend fun duplicate(checklistId: String, copyState: Boolean, skipIfEmpty: Boolean): Checklist2?

    suspend fun deleteChecklist(id: String)

    suspend fun delete(item: ChecklistItem2)

    fun getNoteMetadata(noteId: String): ChecklistMetadata?

    fun getNoteMetadataMap(ids: List<String>): Map<String, ChecklistMetadata>

    fun setNoteChecklist(noteId: String, checklistId: String?)

    fun removeNote(noteId: String)

    /**
     * Same counts as getNoteMetadata, for a repeating task id.
     */
    fun getRepeatingTaskMetadata(id: String): ChecklistMetadata?

    fun getRepeatingTaskMetadataMap(ids: List<String>): Map<String, ChecklistMetadata>

    fun setRepeatingTask(id: String, checklistId: String?)
}
