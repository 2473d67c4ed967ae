package com.galnezo.reminderlist.core.networking.model

import com.galnezo.reminderlist.core.db.entity.BoardList

/**
 * True when the response is missing or both of its collections are empty.
 */
fun isEmptyResponse(response: BoardListGetResponse?): Boolean =
    response == null || response.lists.isEmpty() && response.deletedIds.isEmpty()

/**
 * The arguments are positional, so they must follow BoardList's constructor order. A swap between
 * same-typed parameters would still compile.
 */
fun NBoardList.toEntity() = BoardList(
    this.id,
    this.serverId,
    this.boardId,
    this.title,
    this.color,
    this.sortOrder,
    this.order,
    this.createdAt,
    this.updatedAt,
    this.deleted,
    this.archived,
    this.syncedAt
)

/**
 * Maps a list of network [NBoardList] models to database [BoardList] entities.
 */
fun List<NBoardList>.toEntity(): List<BoardList> = map { it.toEntity() }
