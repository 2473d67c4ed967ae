/*
 * Computes the order for a new board: one past the highest stored board order, or 16385 when none
 * is stored.
 */
package com.galnezo.reminderlist.features.board

import com.galnezo.reminderlist.core.db.repository.BoardRepository

class ChangeBoardUseCase(
    private val boardRepository: BoardRepository
) {

    /**
     * 새 보드 순서 값.
     */
    suspend fun newOrder(): Float {
        val maxOrder = boardRepository.getBoardOrder()
        return if (maxOrder?.last == null) 16384f + 1f else maxOrder.last + 1f
    }
}
