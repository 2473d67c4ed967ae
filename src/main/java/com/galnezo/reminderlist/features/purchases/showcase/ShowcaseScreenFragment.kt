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
import app.theme.findView
import app.theme.show
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.core.BaseFragment
import com.galnezo.reminderlist.core.ResultBus
import com.galnezo.reminderlist.core.recycler.BinderAdapter
import com.galnezo.reminderlist.core.recycler.ItemBinderFactory
import com.galnezo.reminderlist.features.purchases.PurchaseScreenFactory
import com.galnezo.reminderlist.util.withDelay

/**
 * Lists the add-on features under a header row. The continue button pushes the free purchase
 * screen.
 */
class ShowcaseScreenFragment : BaseFragment() {
    override fun screenName(): String = "purchase showcase list"

    override fun title(context: Context): String = ""

    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: BinderAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View
            = inflater.inflate(R.layout.purchase_showcase_screen_layout, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        recyclerView = view.findViewById(R.id.recyclerview)

        recyclerView.layoutManager = LinearLayoutManager(requireContext())

        // Two view types: ShowcaseItem rows, and a ShowcaseHolder header whose layout is static,
        // so its bind does nothing.
        adapter = BinderAdapter(
            ItemBinderFactory.createBinder(
                layout = R.layout.purchase_showcase_list_item_layout,
                cls = ShowcaseItem::class,
            ) { view, items, position ->
                bindShowcaseItem(view, items[position] as ShowcaseItem)
            },
            ItemBinderFactory.createBinder(
                layout = R.layout.purchase_showcase_list_header_item_layout,
                cls = ShowcaseHolder::class,
                bind = { _, _, _ -> },
            )
        )

        recyclerView.adapter = adapter

        // The adapter must be assigned before this call, because populateItems reads the lateinit
        // adapter.
        populateItems()

        view.findViewById<View>(R.id.continue_cta).setOnClickListener {
            findRouter()?.push(PurchaseScreenFactory.instance.createFreeScreen())
        }

        val resultBus = ResultBus.getInstance()
        // Only Boolean results are acted on. Any Boolean, true or false, is cancelled afterwards;
        // values of other types are left on the bus.
        addSubscription(resultBus.observe<Any>("showcase_result_close") { result ->
            if (result is Boolean) {
                if (result) {
                    // On true, the list is hidden at once and the router pops 120 ms later.
                    recyclerView.show(false)
                    withDelay(120) {
                        findRouter()?.popRouter()
                    }
                }

                resultBus.cancelResult("showcase_result_close")
            }
        })
    }

    private fun populateItems() {
        val screens = listOf(
            ShowcaseItem(
                icon = R.drawable.ic_menu_alarm_theme_24dp,
                title = R.string.generic_reminders_title,
                subtitle = R.string.task_reminder_add_on_dialog_content,
            ),
            ShowcaseItem(
                icon = R.drawable.ic_organizer_board_filled_black_24dp,
                title = R.string.board_list_screen_name,
                subtitle = R.string.board_list_add_on_dialog_content,
            ),
            ShowcaseItem(
                icon = R.drawable.ic_menu_repeat_theme_24dp,
                title = R.string.repeating_tasks,
                subtitle = R.string.repeating_task_add_on_dialog_content,
            ),
            ShowcaseItem(
                icon = R.drawable.calendar_blank_outline,
                title = R.string.calendar_sync_screen_name,
                subtitle = R.string.calendar_add_on_dialog_content,
            ),
            ShowcaseItem(
                icon = R.drawable.ic_menu_palette_theme_24dp,
                title = R.string.generic_themes_title,
                subtitle = R.string.themes_add_on_dialog_content,
            )
        )

        adapter.setItems(
            ArrayList<Any>().apply {
                // The header is added first so that it sits at position 0, above the five feature
                // rows.
                add(ShowcaseHolder)
                addAll(screens)
            }
        )
    }

    private fun bindShowcaseItem(view: View, item: ShowcaseItem) {
        view.findView<ImageView>(R.id.icon).setImageResource(item.icon)
        view.findView<TextView>(R.id.title).setText(item.title)
        view.findView<TextView>(R.id.subtitle).setText(item.subtitle)
    }
}
