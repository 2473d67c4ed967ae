/*
 * Shows a RecyclerView of board lists with progress counts, a free-quota upgrade message and a
 * header row, each drawn by its own binder inside one BinderAdapter. The constructor builds the
 * adapter, chooses a two-column grid or a single-column list, and attaches an ItemTouchHelper
 * driven by DragCallback. Callers supply content through setItems, which also keeps a private
 * copy. Drag moves reorder that copy, and the result is reported to onReordered as board lists
 * only. Row clicks and the unarchive action go to the constructor callbacks.
 */
package com.galnezo.reminderlist.features.board.action

import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Guideline
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.theme.DeviceUtils
import app.theme.DimensHelper
import app.theme.deltaUpdate
import app.theme.findView
import app.theme.setInvisibleOrVisible
import app.theme.setTagProperty
import app.theme.setTintColor
import app.theme.show
import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.core.recycler.BinderAdapter
import com.galnezo.reminderlist.core.recycler.ItemBinderFactory
import com.galnezo.reminderlist.core.recycler.NoopBindAction
import com.galnezo.reminderlist.features.board.BoardList2
import com.galnezo.reminderlist.features.board.ListProgress
import com.galnezo.reminderlist.features.purchases.widgets.FreeQuotaContent
import com.galnezo.reminderlist.features.purchases.widgets.FreeQuotaMessageComponent
import com.galnezo.reminderlist.widgets.WarnStateTextView
import com.galnezo.reminderlist.widgets.drag.DragCallback
import java.util.Collections

/**
 * Every callback defaults to a no-op, so a screen passes only the ones it uses.
 */
class BoardListAdapter(
    context: Context,
    recyclerView: RecyclerView,
    private val dragEnabled: Boolean = true,
    private val showUnarchive: Boolean = true,
    private val onSelectList: (BoardList2) -> Unit = { /* ignore */ },
    private val archiveToggle: (BoardList2) -> Unit = { /* ignore */ },
    private val onReordered: (List<BoardList2>) -> Unit = { /* ignore */ },
    private val onUpgrade: () -> Unit = { /* ignore */ }
) {

    private val adapter: BinderAdapter
    // Copy of the last list given to setItems, holding mixed row types. While it is null, moveItem
    // returns false and notifyReordered does nothing.
    private var items: List<Any>? = null
    // Shared with the drag handles set up in onCreateListDetails, which start a drag on their own
    // view holder through it.
    private val touchHelper: ItemTouchHelper

    init {
        adapter = BinderAdapter(
            ItemBinderFactory.create(
                R.layout.board_list_detailed_item_layout,
                BoardListWithProgress::class,
                bindView = { view: View, viewHolder: RecyclerView.ViewHolder ->
                    onCreateListDetails(view, viewHolder)
                },
                bindData = { view: View, data: List<Any?>, index: Int ->
                    bindBoardList(view, data[index] as BoardListWithProgress)
                }
            ),
            ItemBinderFactory.createSimple(
                R.layout.free_quota_component_for_content_use,
                FreeQuotaContent::class,
                bindData = { view: View, data: List<Any?>, index: Int ->
                    bindFreeQuota(view, data[index] as FreeQuotaContent)
                }
            ),
            ItemBinderFactory.createSimple(
                R.layout.board_draft_archived_list_header_item,
                BoardAllFilter::class,
                bindData = NoopBindAction
            )
        )
        // moveItem and notifyReordered are handed over as references, so the callback works on the
        // same items copy that this class owns.
        val callback = DragCallback(
            DeviceUtils.supportsDrag(context),
            ::moveItem,
            ::notifyReordered
        )
        touchHelper = ItemTouchHelper(callback)

        if (DeviceUtils.useGridLayout(recyclerView)) {
            val layoutManager = GridLayoutManager(context, 2).apply {
                // In the two-column grid the BoardAllFilter header spans both columns and every
                // other row takes one, so the header fills a full row.
                spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    override fun getSpanSize(position: Int): Int {
                        val item = adapter.getItemAt(position)
                        return if (item is BoardAllFilter) 2 else 1
                    }
                }

            }
            recyclerView.layoutManager = layoutManager
        } else {
            recyclerView.layoutManager = LinearLayoutManager(context)
        }
        recyclerView.adapter = adapter
        touchHelper.attachToRecyclerView(recyclerView)
        recyclerView.setTagProperty("show_all", false)
    }

    // The adapter gets the caller's list, and this class keeps a separate copy. moveItem reorders
    // only that copy and then hands it to the adapter.
    fun setItems(items: List<Any>) {
        adapter.setItems(items)
        this.items = items.toList()
    }


    private fun bindFreeQuota(view: View, item: FreeQuotaContent) {
        (view as FreeQuotaMessageComponent).bind(item, onUpgrade)
    }

    private fun bindBoardList(view: View, item: BoardListWithProgress) {
        val boardList = item.board
        // A missing progress is treated as ListProgress.empty().
        val progress: ListProgress = item.progress ?: ListProgress.empty()
        var progressBar: RoundCornerProgressBar =
            view.findViewById<RoundCornerProgressBar>(R.id.progress_bar)

        view.findViewById<TextView>(R.id.title).text = boardList.title
        view.setOnClickListener { onSelectList(boardList) }

        ProgressBarHelper.bind(
            progress,
            view.findViewById(R.id.draft_count),
            view.findViewById(R.id.rtask_count),
            view.findView<TextView>(R.id.notes_count),
            view.findViewById<WarnStateTextView>(R.id.overdue_count),
            view.findViewById(R.id.progress_count)
        )

        // The bar is hidden when the list has no items counted in total.
        progressBar.show(progress.total > 0)
        // ProgressUpdater decides how the new value is applied.
        progressBar.deltaUpdate("list_progress", progress.progress, ProgressUpdater)

        val boardColor: ImageView = view.findView(R.id.board_color)
        val colorValue: Number? = boardList.colorValue
        if (colorValue != null) {
            val color: Int = colorValue.toInt()
            boardColor.show(false)
            boardColor.setTintColor(color)
        } else {
            boardColor.show(false)
        }

        // The marker is shown only when the list has a colour, and it is filled with that colour.
        val listColorMarker: View = view.findView(R.id.list_color_marker)
        boardList.colorValue?.let { listColorMarker.setBackgroundColor(it.toInt()) }
        listColorMarker.show(boardList.colorValue != null)

        val unarchiveCta: TextView = view.findViewById(R.id.unarchive_cta)
        if (!showUnarchive) {
            unarchiveCta.show(false)
        } else {
            unarchiveCta.show(boardList.archived)
            unarchiveCta.setOnClickListener {
                archiveToggle(boardList)
            }
        }
        // Archived lists get no handle even when dragging is enabled, which matches moveItem
        // refusing archived rows.
        view.findViewById<View>(R.id.drag).setInvisibleOrVisible(
            dragEnabled && !boardList.archived
        )
    }


    // Runs from bindView when a row view is set up, so the touch listener stays tied to this
    // viewHolder.
    private fun onCreateListDetails(itemView: View, viewHolder: RecyclerView.ViewHolder) {
        val dragHandle = itemView.findViewById<View>(R.id.drag)
        dragHandle.show(dragEnabled)
        if (dragEnabled) {
            dragHandle.setOnTouchListener { _, event ->
                if (event.action == MotionEvent.ACTION_DOWN) {
                    touchHelper.startDrag(viewHolder)
                }
                // Returning false leaves the touch unconsumed, so normal view handling still
                // receives it.
                false
            }
        }
        val dragBarrier = itemView.findViewById<Guideline>(R.id.drag_barrier)
        // The guideline sits at 32 with a drag handle and at 16 without one, converted to pixels
        // for this view.
        val dimenPixels = DimensHelper.toPixels(dragBarrier, if (dragEnabled) 32 else 16)
        dragBarrier.setGuidelineBegin(dimenPixels)
    }

    // Moves one row within the items copy. It refuses when dragging is disabled, when setItems has
    // not been called, or when either end is not an unarchived BoardListWithProgress. Headers and
    // quota rows therefore never move, and nothing is dropped onto them.
    private fun moveItem(from: Int, to: Int): Boolean {
        if (!dragEnabled) {
            return false
        }
        val items = this.items ?: return false
        // Only unarchived lists can be moved, and only onto other unarchived lists
        val fromItem = items[from]
        if (fromItem !is BoardListWithProgress || fromItem.board.archived) {
            return false
        }
        val toItem = items[to]
        if (toItem !is BoardListWithProgress || toItem.board.archived) {
            return false
        }
        when {
            // Adjacent swaps shift the row one place at a time. For example, from=1 and to=3 swaps
            // 1↔2 and then 2↔3, so the row ends at index 3 and the rows between move up one.
            from < to -> for (i in from until to) {
                Collections.swap(items, i, i + 1)
            }

            from >= to + 1 -> for (i in from downTo to + 1) {
                Collections.swap(items, i, i - 1)
            }
        }
        // The reordered copy and the moved range are passed to the adapter, which keeps the
        // displayed list in line with items.
        adapter.setItemsRange(items, from, to)
        return true
    }

    // Collects the boards in their current order and skips header and quota rows, so onReordered
    // gets only the lists.
    private fun notifyReordered() {
        val items = this.items ?: return
        val updatedLists = items
            .mapNotNull { item ->
                (item as? BoardListWithProgress)?.board
            }
        onReordered(updatedLists)
    }

    // The bar colour is reset only when the value actually changes. A null new value is drawn as
    // 0.
    private object ProgressUpdater : (RoundCornerProgressBar, Int?, Int?) -> Unit {
        override fun invoke(progressBar: RoundCornerProgressBar, oldProgress: Int?, newProgress: Int?) {
            if (newProgress != oldProgress) {
                ProgressBarHelper.resetColor(progressBar)
            }
            progressBar.setProgress(newProgress ?: 0)
        }
    }
}
