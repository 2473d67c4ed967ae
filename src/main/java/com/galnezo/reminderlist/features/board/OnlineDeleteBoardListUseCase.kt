/*
 * Deletes a synced board list on the server, then applies the server's reply on the device by
 * removing the notes, repeating tasks and list whose ids came back. It returns (success, message),
 * where the message is the user-facing error text on failure and empty otherwise.
 */
package com.galnezo.reminderlist.features.board

import com.galnezo.reminderlist.core.db.repository.BoardRepository
import com.galnezo.reminderlist.core.db.repository.NoteRepository
import com.galnezo.reminderlist.core.db.repository.RepeatingTaskRepository
import com.galnezo.reminderlist.core.networking.Requests
import com.galnezo.reminderlist.core.networking.getErrorOrNull
import com.galnezo.reminderlist.core.networking.getUserErrorMessage
import com.galnezo.reminderlist.core.networking.model.DeleteBoardListResponse
import com.galnezo.reminderlist.features.user.UserStore
import com.galnezo.reminderlist.util.logDebug
import com.galnezo.reminderlist.util.logInfo
import com.galnezo.reminderlist.util.logThrowable
import com.galnezo.reminderlist.util.orNullIfEmpty
import com.galnezo.reminderlist.util.runIo

class OnlineDeleteBoardListUseCase(
    private val boardRepository: BoardRepository,
    private val noteRepository: NoteRepository,
    private val rtaskRepository: RepeatingTaskRepository
) {

    /**
     * @return (successfullyDeleted, error_message)
     */
    suspend fun deleteList(boardList: BoardList, deleteItems: Boolean): Pair<Boolean, String> {

        // Lists that exist only locally, and calls made while no user is logged in, return (false,
        // "") before any request is sent.
        val serverId = boardList.serverId ?: return Pair(false, "")

        if (UserStore.getInstance().user == null) return Pair(false, "")

        // The deleteItems choice is sent with the request as delete_items, so the server decides
        // which items go.
        val response = Requests.delete<DeleteBoardListResponse>(
            "/board_list/$serverId",
            mapOf("delete_items" to deleteItems)
        )

        if (response.isSuccess) {
            response.value.run {
                logDebug{"***** Deleted board list - $boardListId ******"}
                runIo {
                    // Id lists that are null or empty are skipped, so the repositories are not
                    // called with nothing to delete.
                    noteIds?.orNullIfEmpty()?.let {
                        noteRepository.deleteNotes(it, true)
                    }
                    repeatingTaskIds?.orNullIfEmpty()?.let {
                        rtaskRepository.deleteTasksWithServerIds(it)
                    }
                    // The local list is found by the boardListId in the response, not by the
                    // serverId that was sent.
                    boardRepository.deleteListWithServerId(boardListId)
                }
            }
        } else {
            // On failure, local data is left as it was and the error is only logged.
            val error = response.error
            logInfo{"Failed to delete board list"}
            logThrowable(error)
        }

        // The second value is empty on success, and also on failure when the error has no user
        // message.
        return Pair(
            first = response.isSuccess,
            second = response.getErrorOrNull()?.getUserErrorMessage() ?: ""
        )
    }
}
