package com.galnezo.reminderlist.features.board.widget

/**
 * The "create list" entry at the end of the list-name strip.
 */
object CreateBoardList
