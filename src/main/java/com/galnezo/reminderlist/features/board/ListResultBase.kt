package com.galnezo.reminderlist.features.board

import com.galnezo.reminderlist.core.ResultValue
import com.galnezo.reminderlist.base.wrap

/**
 * Result wrapper for board list operations.
 */
sealed class ListResultBase(
        val source: BoardDestination
) {

    /**
     * Result carrying a board list together with the destination it belongs to.
     */
    data class ListResult(private val _source: BoardDestination, val list: BoardList)
        : ListResultBase(_source)

    /**
     * ofList returns ResultValue<Any>, so readers must check for ListResult to get the list back.
     */
    companion object {

        /**
         * Factory method for creating [ResultValue] with
         * [BoardList].
         */
        fun ofList(source: BoardDestination, list: BoardList): ResultValue<Any> =
                ListResult(source, list).wrap()
    }


}
