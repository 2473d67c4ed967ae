/*
 * Sets up a RecyclerView for repeating tasks and turns task lists into its rows. Construction
 * builds an adapter with three row binders (task rows, an ended-section header and a free-quota
 * message), picks a two-column grid on tablets or a single column with dividers otherwise, and
 * attaches both. Callers first use buildItems to order tasks into upcoming and then expired
 * groups, and then pass the result to submitItems.
 */
package com.galnezo.reminderlist.features.task.repeating.list

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.theme.DeviceUtils
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.core.recycler.BinderAdapter
import com.galnezo.reminderlist.core.recycler.ItemBinderFactory
import com.galnezo.reminderlist.features.board.BoardListName
import com.galnezo.reminderlist.features.purchases.widgets.FreeQuotaContent
import com.galnezo.reminderlist.features.purchases.widgets.FreeQuotaMessageComponent
import com.galnezo.reminderlist.features.reminders.list.ExpiredHeader
import com.galnezo.reminderlist.features.task.repeating.RepeatingTask2
import com.galnezo.reminderlist.features.task.repeating.isExpired
import com.galnezo.reminderlist.util.addDivider
import org.threeten.bp.LocalDate

class RepeatingTaskListController(
    private val context: Context,
    recyclerView: RecyclerView,
    openTask: (String) -> Unit,
    private val onUpgrade: () -> Unit = {},
) {

    // Each binder is registered for one item class, so buildItems and submitItems should only use
    // RTaskListItem, ExpiredHeader or FreeQuotaContent.
    private val adapter = BinderAdapter(listOf(
        RepeatingTaskItemRenderer.createDelegate(openTask),
        ItemBinderFactory.createBindOnly(
            layoutRes = R.layout.common_note_adapter_header_item_layout,
            itemType = ExpiredHeader::class,
            onBind = { view, items, index -> bindExpiredHeaderView(view, items[index] as ExpiredHeader) },
        ),
        ItemBinderFactory.createBindOnly(
            layoutRes = R.layout.free_quota_component_for_content_use,
            itemType = FreeQuotaContent::class,
            onBind = { view, items, index -> bindFreeQuotaView(view, items[index] as FreeQuotaContent) },
        ),
    ))

    // On tablets, each task takes one of two columns, while any other row spans both; for example,
    // the ended header always sits on its own full-width line.
    private val layoutManager = if (DeviceUtils.isTablet(context)) {
        GridLayoutManager(context, 2).apply {
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    // adapter is declared earlier, so it is already initialised when this lookup
                    // runs.
                    val item = adapter.getItemAt(position)
                    return when (item) {
                        is RTaskListItem -> 1
                        else -> 2
                    }
                }
            }
        }
    } else {
        // Dividers are added only in the single-column layout.
        recyclerView.addDivider(1)
        LinearLayoutManager(context)
    }
    // This text is read once at construction and reused for every header bind.
    private val endedText = context.getString(R.string.generic_ended)

    init {
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter
    }

    // The upgrade action calls the onUpgrade given at construction, which does nothing by default.
    private fun bindFreeQuotaView(view: View, content: FreeQuotaContent) {
        (view as FreeQuotaMessageComponent).bind(content) { onUpgrade() }
    }

    // The header argument is unused; every ExpiredHeader shows the same ended text.
    private fun bindExpiredHeaderView(view: View, header: ExpiredHeader) {
        (view as TextView).text = endedText
    }

    // The result holds upcoming tasks sorted by title, then, only if there are expired tasks, an
    // ExpiredHeader followed by the expired tasks sorted by title; for example, B (active), A
    // (expired) and C (active) give [B, C, header, A].
    fun buildItems(
        tasks: List<RepeatingTask2>,
        boardMap: Map<String, BoardListName>,
    ): List<Any> {
        val list = mutableListOf<Any>()
        // Today's date is read once, so every task is judged against the same date.
        val today = LocalDate.now()
        // partition puts matching tasks first, so expired holds the tasks for which isExpired
        // returns true.
        val (expired, upcoming) = tasks.partition { it.isExpired(today) }
        list.addAll(upcoming
            .sortedBy { it.title }
            .map { repeatingTask -> repeatingTask.toListItem(context, boardMap) })
        // When no task has expired, no header is added.
        if (expired.isNotEmpty()) {
            list += ExpiredHeader
            list.addAll(expired
                .sortedBy { it.title }
                .map { repeatingTask -> repeatingTask.toListItem(context, boardMap) })
        }
        return list
    }

    // The given items replace the adapter's content as they are; buildItems is not called here.
    fun submitItems(items: List<Any>) {
        adapter.setItems(items)
    }
}
