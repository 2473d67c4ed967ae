package com.galnezo.reminderlist.features.board.action

import android.content.Context
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.theme.ColorResolver
import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.features.board.BoardList2
import com.galnezo.reminderlist.features.board.ListProgress
import com.galnezo.reminderlist.features.board.widget.renderProgressTexts
import com.galnezo.reminderlist.widgets.WarnStateTextView

/*
 * The names under which the show-all rows ([BoardListController], [BoardListAdapter]) reach the
 * board's list types.
 */

/** One list of the show-all mode with its progress. */
typealias BoardListWithProgress = com.galnezo.reminderlist.features.board.widget.BoardListWithProgress

/** The list a show-all row stands for. */
val BoardListWithProgress.board: BoardList2 get() = list

/** An archived list shows among the completed lists, with its unarchive action. */
val BoardList2.isArchived: Boolean get() = archived

/** The header row above the archived lists. */
internal val AddOnBanner: BoardAllFilter get() = BoardAllFilter.INSTANCE

/**
 * The show-all adapter with the controller's row events: a tap on a row, its archive toggle, a
 * finished drag (the lists in their new order) and the free-quota row's upgrade.
 */
fun BoardListAdapter(
    context: Context,
    recyclerView: RecyclerView,
    onListClick: (BoardList2) -> Unit,
    onArchiveClick: (BoardList2) -> Unit,
    onListsReordered: (List<BoardList2>) -> Unit,
    onUpgradeClick: () -> Unit,
) = BoardListAdapter(
    context, recyclerView,
    onSelectList = onListClick,
    archiveToggle = onArchiveClick,
    onReordered = onListsReordered,
    onUpgrade = onUpgradeClick,
)

/** Rows given as nullable items; a null item draws no row. */
fun BoardListAdapter.setItems(items: List<Any?>) = setItems(items.filterNotNull())

/**
 * The progress texts of a show-all row, as the board's progress header draws them.
 */
object ProgressBarHelper {

    fun bind(
        progress: ListProgress,
        drafts: TextView,
        rtask: TextView,
        notes: TextView,
        overdue: WarnStateTextView,
        percent: TextView,
    ) = progress.renderProgressTexts(drafts, rtask, notes, overdue, percent)

    /** Back to the theme's progress colour. */
    fun resetColor(progressBar: RoundCornerProgressBar) {
        progressBar.setProgressColor(ColorResolver.resolveColor(progressBar, R.attr.colorSecondary))
    }
}
