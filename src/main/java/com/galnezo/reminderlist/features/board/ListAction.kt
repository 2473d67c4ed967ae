/*
 * Defines each action the board list screen can send as one sealed hierarchy of UiAction, so a
 * handler can match them all in an exhaustive when. Most cases are data classes that carry ids,
 * lists, drafts, dates or a source string. UpdatePriority is a plain class whose equals, hashCode
 * and toString are written by hand to give it the same value behaviour. The three objects carry no
 * data and are compared by identity.
 */
package com.galnezo.reminderlist.features.board

import com.galnezo.reminderlist.core.UiActions.UiAction
import com.galnezo.reminderlist.data.model.priority.Priority
import com.galnezo.reminderlist.features.note.Note2 as Draft
import com.galnezo.reminderlist.features.note.NoteStatus
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalTime

sealed class ListAction : UiAction {
    data class Initialize(val listId: String?) : ListAction()
    data class CreateList(val name: String, val color: String?) : ListAction()
    data class SelectList(val list: BoardList, val source: String) : ListAction()
    data class DeleteList(val id: String, val deleteItems: Boolean) : ListAction()
    data class UpdateList(val id: String, val name: String, val color: String?) : ListAction()
    data class ArchiveList(val list: BoardList) : ListAction()
    data class UnarchiveList(val list: BoardList) : ListAction()
    data class UpdateSortMode(val id: String, val mode: ListSortOrder) : ListAction()
    data class UpdateListOrder(val lists: List<BoardList>) : ListAction()
    data class UpdateDraftOrder(val drafts: List<Draft>) : ListAction()
    data class MoveDraft(val draft: Draft, val list: BoardList?, val source: String) : ListAction()
    data class MoveAll(val fromList: String, val toList: String?, val completed: Boolean) : ListAction()

    // The item, its new priority and where the change came from (the no-argument constructor leaves them unset).
    class UpdatePriority protected constructor() : ListAction() {
        var draft: Draft? = null
            private set
        var priority: Priority? = null
            private set
        var source: String? = null
            private set

        /**
         * This is the only public way to build the action, and it fills all three fields. The
         * setters are private, so the fields can't be changed from outside afterwards.
         */
        constructor(draft: Draft, priority: Priority, source: String) : this() {
            this.draft = draft
            this.priority = priority
            this.source = source
        }

        /**
         * Two instances are equal when all three fields match, with nulls counted as matching
         * values. Two actions built from the same arguments therefore compare equal, as data
         * classes would.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is UpdatePriority) return false
            return draft == other.draft && priority == other.priority && source == other.source
        }

        /**
         * Folds the field hashes together with the multiplier 31 and uses 0 for a null field. For
         * example, an instance with all fields null hashes to 0. Equal instances always get equal
         * hashes, which keeps hashCode consistent with equals.
         */
        override fun hashCode(): Int {
            var result = draft?.hashCode() ?: 0
            result = result * 31 + (priority?.hashCode() ?: 0)
            result = result * 31 + (source?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String =
            "UpdatePriority(draft=$draft, priority=$priority, source=$source)"
    }

    data class UpdateDraftStatus(val draft: Draft, val status: NoteStatus, val source: String, val isUndo: Boolean) : ListAction()
    data class UpdateTime(
        val draft: Draft,
        val date: LocalDate?,
        val time: LocalTime?,
        val source: String
    ) : ListAction()
    /**
     * userAction defaults to true, so SetShowAll() and SetShowAll(true) are equal actions.
     */
    data class SetShowAll(val userAction: Boolean = true) : ListAction()
    object Reset : ListAction()
    object Refresh : ListAction()
    object Dismiss : ListAction()
}
