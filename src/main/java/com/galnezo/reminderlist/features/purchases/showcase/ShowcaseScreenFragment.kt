/*
 * Shows a scrolling list with one header row followed by five feature rows, plus a continue button
 * that pushes the screen built by PurchaseScreenFactory.createFreeScreen. onViewCreated finds the
 * RecyclerView, builds the adapter, fills it, then wires the button and a subscription on the
 * "showcase_result_close" channel. When that channel delivers true, the list is hidden and the
 * router is popped 120 ms later. Any Boolean result is then cancelled on the bus.
 */
package com.galnezo.reminderlist.features.purchases.showcase

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.theme.find
import app.theme.show
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.core.BaseFragment
import com.galnezo.reminderlist.core.ResultBus
import com.galnezo.reminderlist.core.recycler.BinderAdapter
import com.galnezo.reminderlist.core.recycler.ItemBinderFactory
import com.galnezo.reminderlist.features.purchases.PurchaseScreenFactory
import com.galnezo.reminderlist.util.withDelay

class ShowcaseScreenFragment : BaseFragment() {
    override fun screenName(): String = "purchase showcase list"

    override fun getTitle(context: Context): String = ""

    /**
     * Both fields are assigned only in onViewCreated, so reading them earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: BinderAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View
            = inflater.inflate(R.layout.purchase_showcase_screen_layout, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        recyclerView = view.findViewById(R.id.recyclerview)

        recyclerView.layoutManager = LinearLayoutManager(requireContext())

        // Rows are matched to binders by item class. ShowcaseItem rows are filled by
        // bindShowcaseItem. The ShowcaseHolder header binds nothing because its layout carries no
        // per-item data.
        adapter = BinderAdapter(listOf(
            ItemBinderFactory.createBindOnly(
                layoutRes = R.layout.purchase_showcase_list_item_layout,
                itemType = ShowcaseItem::class,
            ) { view, items, position ->
                bindShowcaseItem(view, items[position] as ShowcaseItem)
            },
            ItemBinderFactory.createBindOnly(
                layoutRes = R.layout.purchase_showcase_list_header_item_layout,
                itemType = ShowcaseHolder::class,
                onBind = { _, _, _ -> },
            )
        ))

        recyclerView.adapter = adapter

        // Must run after the adapter field is assigned, because populateItems writes straight into
        // it.
        populateItems()

        view.findViewById<View>(R.id.continue_cta).setOnClickListener {
            screen?.push(PurchaseScreenFactory.createFreeScreen())
        }

        val resultBus = ResultBus.defaultBus()
        addSubscription(resultBus.subscribe("showcase_result_close") { result ->
            if (result is Boolean) {
                if (result) {
                    recyclerView.show(false)
                    // The list is hidden first and the pop waits 120 ms. screen is checked again
                    // inside the delay because it may be null by then.
                    withDelay(120) {
                        screen?.popRouter()
                    }
                }

                resultBus.cancelResult("showcase_result_close")
            }
        })
    }

    private fun populateItems() {
        val screens = listOf(
            ShowcaseItem(
                R.drawable.ic_menu_alarm_theme_24dp,
                R.string.generic_reminders_title,
                R.string.task_reminder_add_on_dialog_content,
            ),
            ShowcaseItem(
                R.drawable.ic_organizer_board_filled_black_24dp,
                R.string.board_list_screen_name,
                R.string.board_list_add_on_dialog_content,
            ),
            ShowcaseItem(
                R.drawable.ic_menu_repeat_theme_24dp,
                R.string.repeating_tasks,
                R.string.repeating_task_add_on_dialog_content,
            ),
            ShowcaseItem(
                R.drawable.calendar_blank_outline,
                R.string.calendar_sync_screen_name,
                R.string.calendar_add_on_dialog_content,
            ),
            ShowcaseItem(
                R.drawable.ic_menu_palette_theme_24dp,
                R.string.generic_themes_title,
                R.string.themes_add_on_dialog_content,
            )
        )

        // The header is added first so it sits at position 0, and the five feature rows follow in
        // the order listed.
        adapter.setItems(
            ArrayList<Any>().apply {
                add(ShowcaseHolder.INSTANCE)
                addAll(screens)
            }
        )
    }

    /**
     * Icon, title and subtitle are all resource ids held by the item, so each one is set through
     * its resource overload rather than as a string.
     */
    private fun bindShowcaseItem(view: View, item: ShowcaseItem) {
        view.find<ImageView>(R.id.icon).setImageResource(item.icon)
        view.find<TextView>(R.id.title).setText(item.title)
        view.find<TextView>(R.id.subtitle).setText(item.subtitle)
    }
}
