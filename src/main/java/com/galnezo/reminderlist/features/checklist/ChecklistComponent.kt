package com.galnezo.reminderlist.features.checklist

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.core.BaseFragment
import kotlinx.coroutines.Job
import org.threeten.bp.ZonedDateTime

/**
 * The checklist editor of the note and repeating-task screens: the items of the loaded checklist,
 * an add row, an item sheet to rename, check or delete, and drag handles to reorder. Its
 * ChecklistViewModel belongs to the attached fragment.
 */
class ChecklistComponent @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), ChecklistListener {

    private lateinit var viewModel: ChecklistViewModel
    private val recyclerView: RecyclerView
    private val addItemView: View
    private val adapter = ChecklistAdapter(context, true, true, this)
    private val sheets = ChecklistSheets(context)
    private var onChecklistCreated: (Checklist) -> Unit = {}
    private var items: MutableList<ChecklistItem> = mutableListOf()

    /**
     * Rows move while dragged; the new order is dispatched once the drag ends.
     */
    private val touchHelper = ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0) {
        private var moved = false

        override fun isLongPressDragEnabled(): Boolean = false

        override fun onMove(recyclerView: RecyclerView, from: RecyclerView.ViewHolder, to: RecyclerView.ViewHolder): Boolean {
            val fromPosition = from.bindingAdapterPosition
            val toPosition = to.bindingAdapterPosition
            if (fromPosition < 0 || toPosition < 0) return false
            items.add(toPosition, items.removeAt(fromPosition))
            adapter.notifyItemMoved(fromPosition, toPosition)
            moved = true
            return true
        }

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        }

        override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
            super.clearView(recyclerView, viewHolder)
            if (moved) {
                moved = false
                viewModel.dispatch(ChecklistEvent.UpdateItemsOrder(items.toList()))
            }
        }
    })

    init {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.note_checklist_component_layout, this, true)
        recyclerView = findViewById(R.id.note_checklist_items)
        addItemView = findViewById(R.id.note_checklist_add_item)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.isNestedScrollingEnabled = false
        touchHelper.attachToRecyclerView(recyclerView)
    }

    /**
     * While a purchase is pending no item can be added.
     */
    fun attach(fragment: BaseFragment, isPurchasePending: Boolean) {
        viewModel = ViewModelProvider(fragment, ChecklistViewModelFactory())[ChecklistViewModel::class.java]
        recyclerView.adapter = adapter
        viewModel.observe(fragment.viewLifecycleOwner) { state ->
            items = state.checklist.items.toMutableList()
            adapter.updateItems(state.checklist.items)
        }
        fragment.addSubscription(viewModel.observeEvents { event ->
            if (event is ChecklistMessage.ChecklistCreated) onChecklistCreated(event.checklist)
        })
        addItemView.isEnabled = !isPurchasePending
        addItemView.setOnClickListener {
            sheets.showCreateItem { title, _ ->
                if (title.isBlank()) {
                    false
                } else {
                    viewModel.dispatch(ChecklistEvent.AddItem(title))
                    true
                }
            }
        }
    }

    fun setOnChecklistCreated(onCreated: (Checklist) -> Unit) {
        onChecklistCreated = onCreated
    }

    /**
     * A null id starts a new checklist, stored with its first item. entityType names the owner in
     * the checklist events.
     */
    fun load(checklist: String?, entityType: String) {
        viewModel.dispatch(ChecklistEvent.LoadChecklist(checklist, entityType))
    }

    /**
     * The stored checklist with whether it was edited here; null while nothing is stored.
     */
    fun currentChecklist(): UpdatedChecklist? {
        if (!::viewModel.isInitialized) return null
        val state = viewModel.getStateLiveData().value ?: return null
        if (state.checklist.id.isEmpty()) return null
        return UpdatedChecklist(state.dirty, state.checklist)
    }

    /**
     * Waits for the checklist writes still running.
     */
    suspend fun awaitIdle() {
        if (!::viewModel.isInitialized) return
        viewModel.viewModelScope.coroutineContext[Job]?.children?.forEach { it.join() }
    }

    fun clear() {
        recyclerView.adapter = null
    }

    override fun onItemClick(item: ChecklistItem) {
        sheets.showUpdateItem(item.title, item.completed) { title, action, sheet ->
            sheet.dismiss()
            when (action) {
                ChecklistAction.DELETE -> viewModel.dispatch(ChecklistEvent.DeleteItem(item))
                ChecklistAction.MARK_AS_DONE -> viewModel.dispatch(ChecklistEvent.UpdateItem(item.copy(completed = true, completedAt = ZonedDateTime.now()), "status"))
                ChecklistAction.MARK_AS_INCOMPLETE -> viewModel.dispatch(ChecklistEvent.UpdateItem(item.copy(completed = false, completedAt = null), "status"))
                null -> if (title.isNotBlank() && title != item.title) {
                    viewModel.dispatch(ChecklistEvent.UpdateItem(item.copy(title = title), "title"))
                }
            }
        }
    }

    /**
     * The check box reports here off the main thread, so the toggle is posted to it.
     */
    override fun onItemLongClick(item: ChecklistItem) {
        post {
            val completed = !item.completed
            viewModel.dispatch(ChecklistEvent.UpdateItem(item.copy(completed = completed, completedAt = if (completed) ZonedDateTime.now() else null), "status"))
        }
    }

    override fun onSectionClick(holder: ChecklistItemViewHolder) {
        touchHelper.startDrag(holder)
    }

    override fun onItemMenuClick(item: ChecklistItem) {
        viewModel.dispatch(ChecklistEvent.DeleteItem(item))
    }
}
