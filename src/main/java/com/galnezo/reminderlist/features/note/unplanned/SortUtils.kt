/*
 * Helpers that map SortOrder values to note sorting, display text and picker positions.
 */
package com.galnezo.reminderlist.features.note.unplanned

import android.content.Context
import com.galnezo.reminderlist.features.board.ListSortOrder
import com.galnezo.reminderlist.features.board.sortNotes
import com.galnezo.reminderlist.features.board.toSortMode
import com.galnezo.reminderlist.features.note.Note2
import java.util.Locale

fun List<Note2>.sortWithOrder(
    sortMode: SortOrder,
    locale: Locale,
): List<Note2> = sortNotes(this, sortMode.toListSortMode(), locale)

fun SortOrder.text(context: Context): String =
    if (descriptionRes == 0) {
        context.getString(nameRes)
    } else {
        "${context.getString(nameRes)}  (${context.getString(descriptionRes)})"
    }

fun SortOrder.toListSortMode(): ListSortOrder = sortCode.toSortMode()

fun fromIndex(index: Int): SortOrder =
    when (index) {
        0 -> SortOrder.CREATED_DESC
        1 -> SortOrder.CREATED_ASC
        2 -> SortOrder.PRIORITY_DESC
        3 -> SortOrder.PRIORITY_ASC
        5 -> SortOrder.ALPHABET_ASC
        6 -> SortOrder.ALPHABET_DESC
        7 -> SortOrder.DUE_DATE_ASC
        8 -> SortOrder.DUE_DATE_DESC
        else -> SortOrder.CREATED_DESC
    }
