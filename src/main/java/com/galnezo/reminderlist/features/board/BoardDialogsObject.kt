package com.galnezo.reminderlist.features.board

import android.content.Context

/**
 * The list selector of an item editor ([com.galnezo.reminderlist.features.board.selector.ui.BoardListPicker]).
 */
object BoardDialogs {
    /**
     * [selectedListName] is the id of the item's current list, which the selector marks.
     * "Remove" passes null to [onChangeClick]; a template or a section (isTemplate, isSection)
     * always keeps a list, so it is offered only for other items. The create option calls
     * [onCreateRequested].
     */
    fun showBoardListSelectorOptions(
        context: Context,
        boardLists: List<BoardList2>,
        isTemplate: Boolean,
        isSection: Boolean,
        selectedListName: String?,
        onCreateRequested: () -> Unit,
        onChangeClick: (BoardList2?) -> Unit
    ) {
        context.showBoardListSelectorOptions(
            lists = boardLists,
            allowRemove = !isTemplate && !isSection,
            selectedId = selectedListName,
            onCreateList = onCreateRequested,
            onSelected = onChangeClick
        )
    }

    /** The archive sheet of [list] ([Context.showArchiveListInformation]). */
    fun showArchiveListInformation(
        context: Context,
        list: BoardList2,
        fullHeight: Boolean,
        onArchive: (BoardList2) -> Unit
    ) = context.showArchiveListInformation(list, fullHeight, onArchive)
}
