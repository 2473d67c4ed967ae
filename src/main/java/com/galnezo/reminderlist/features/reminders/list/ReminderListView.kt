/*
 * Renders reminders in a RecyclerView through a BinderAdapter that maps each item class to a
 * layout and a bind function. Callers first turn reminders into a display list with buildItems,
 * then pass that list with the scheduled-time map to updateItems. The map is kept in a field that
 * bindItem reads while binding each row. Tablets get a two-column grid and phones a single list
 * with dividers. Row taps, toggle clicks and upgrade clicks go to the constructor callbacks.
 */
package com.galnezo.reminderlist.features.reminders.list

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.theme.DeviceUtils
import app.theme.find
import app.theme.visible
import app.theme.show
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.core.db.entity.MiniTag
import com.galnezo.reminderlist.core.recycler.BinderAdapter
import com.galnezo.reminderlist.core.recycler.ItemBinderFactory
import com.galnezo.reminderlist.features.purchases.widgets.FreeQuotaContent
import com.galnezo.reminderlist.features.purchases.widgets.FreeQuotaMessageComponent
import com.galnezo.reminderlist.features.reminders.showBatteryOptimizationBottomSheet
import com.galnezo.reminderlist.features.reminders.Reminder
import com.galnezo.reminderlist.features.reminders.getDisplayText
import com.galnezo.reminderlist.features.reminders.getEndTimeText
import com.galnezo.reminderlist.features.tags.BadgeFlexView
import com.galnezo.reminderlist.util.DateFormatter
import com.galnezo.reminderlist.util.addSkippableDivider
import org.threeten.bp.ZonedDateTime

class ReminderListView(
    private val context: Context,
    recyclerView: RecyclerView,
    private val toggleEnabled: Boolean = true,
    private val openReminder: (Reminder, Int) -> Unit,
    private val toggleReminder: (Reminder) -> Unit = {},
    private val onUpgrade: () -> Unit = {}
) {

    private val expiredText = context.getString(R.string.generic_ended)
    private val scheduleFormatter = DateFormatter.getInstance()
    private var scheduledTimes: Map<String, ZonedDateTime>? = null
    // Each binder pairs a layout with an item class, so the list can mix Reminder,
    // BatteryOptimization, ExpiredHeader and FreeQuotaContent items. Each bind lambda casts the
    // item at its position to that class.
    private val adapter = BinderAdapter(
        listOf(
            ItemBinderFactory.createBindOnly(R.layout.reminder_list_item_layout, Reminder::class, ::bindItem),
            ItemBinderFactory.createBindOnly(R.layout.reminder_battery_optimization_item_layout, BatteryOptimization::class) { view, items, position ->
                showBatteryOptimization(view, items[position] as BatteryOptimization)
            },
            ItemBinderFactory.createBindOnly(R.layout.common_note_adapter_header_item_layout, ExpiredHeader::class) { view, items, position ->
                showExpiredText(view, items[position] as ExpiredHeader)
            },
            ItemBinderFactory.createBindOnly(R.layout.free_quota_component_for_content_use, FreeQuotaContent::class) { view, items, position ->
                showFreeQuotaMessage(view, items[position] as FreeQuotaContent)
            },
        )
    )

    init {
        if (DeviceUtils.isTablet(context)) {
            val layoutManager = GridLayoutManager(context, 2)
            layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    // Reads from the adapter, so span sizes follow whatever item list was last
                    // set.
                    val item = adapter.getItemAt(position)
                    // Reminders take one column; every other item spans the full row.
                    return if (item is Reminder) 1 else 2
                }
            }
            recyclerView.layoutManager = layoutManager
        } else {
            recyclerView.layoutManager = LinearLayoutManager(context)

            // Adds dividers but skips positions whose item is an ExpiredHeader.
            recyclerView.addSkippableDivider(
                1,
                { adapter.getItemAt(it) is ExpiredHeader },
            )
        }
        recyclerView.adapter = adapter
    }

    // Orders reminders that have not ended by title, then adds an ExpiredHeader and the ended
    // reminders by title, but only if any have ended. Example: A ended yesterday, B has no end and
    // C ends tomorrow, which gives [B, C, ExpiredHeader, A].
    fun buildItems(reminders: List<Reminder>): List<Any> {
        val now = ZonedDateTime.now()
        val result = mutableListOf<Any>()
        // A reminder counts as ended only if it has an end timestamp earlier than now. A null end
        // never counts as ended.
        val (expired, inactive) = reminders.partition { it.endTimestamp != null && it.endTimestamp < now }
        val active = inactive

        result.addAll(active.sortedWith(ReminderTitleComparator()))
        if (expired.isNotEmpty()) {
            result.add(ExpiredHeader)
            result.addAll(expired.sortedWith(ReminderTitleSortComparator()))
        }
        return result
    }

    // The map is stored before setItems, so rows bound from the new items read the matching
    // scheduled times.
    fun updateItems(scheduleTime: Map<String, ZonedDateTime>, items: List<Any>) {
        scheduledTimes = scheduleTime
        adapter.setItems(items)
    }

    private fun showFreeQuotaMessage(view: View, item: FreeQuotaContent) {
        (view as FreeQuotaMessageComponent)
            .bind(item) { onUpgrade() }
    }

    private fun showExpiredText(view: View, item: ExpiredHeader) {
        (view as TextView).text = expiredText
    }

    private fun showBatteryOptimization(view: View, item: BatteryOptimization) {
        view.findViewById<View>(R.id.know_more_cta).setOnClickListener {
            context.showBatteryOptimizationBottomSheet()
        }
    }

    // Binds one reminder row. The click listener captures position, so a tap reports the position
    // the row was bound at.
    private fun bindItem(view: View, items: List<Any?>, position: Int) {
        val reminder = items[position] as Reminder
        view.findViewById<TextView>(R.id.reminder_type).text = reminder.getDisplayText(view.context)
        view.findViewById<TextView>(R.id.reminder_time).text = scheduleFormatter.formatTime(reminder.secondsOfDay)
        view.findViewById<TextView>(R.id.reminder_title).text = reminder.title
        val endTime = view.find<TextView>(R.id.end_time)
        endTime.show(reminder.endTimestamp != null)
        endTime.text = reminder.getEndTimeText(view.context)
        val scheduled = scheduledTimes?.get(reminder.id)
        // Here "ended" means the scheduled time falls after the reminder's end. Example: end at
        // 10:00 and scheduled at 11:00 gives true, while a missing schedule or a missing end gives
        // false.
        val expired =
            reminder.endTimestamp != null
                && scheduled != null
                && reminder.endTimestamp < scheduled

        val toggle = view.findViewById<SwitchCompat>(R.id.toggle)
        // With toggles disabled, the switch is always hidden. Otherwise it shows the enabled state
        // and is hidden for ended reminders.
        if (!toggleEnabled) {
            toggle.show(false)
        } else {
            toggle.isChecked = reminder.enabled
            toggle.setOnClickListener { toggleReminder.invoke(reminder) }
            toggle.show(!expired)
        }
        val scheduledText = view.findViewById<TextView>(R.id.reminder_scheduled)

        // No schedule gives empty text, and an ended reminder shows the ended label. Otherwise the
        // text is a relative date for the scheduled day.
        val text = when {
            scheduled == null -> ""
            expired -> expiredText
            else -> scheduledText.context.getString(
                R.string.reminder_scheduled_time,
                scheduleFormatter.formatRelativeDate(view.context, scheduled.toLocalDate()),
            )
        }
        // Shown only when there is text and the reminder is enabled, so disabled reminders hide
        // their schedule.
        scheduledText.visible(
            text.isNotBlank() && reminder.enabled
        )
        scheduledText.text = text
        view.setOnClickListener {
            openReminder.invoke(reminder, position)
        }
        val tagsContainer = view.findViewById<BadgeFlexView>(R.id.tags_container)
        // sortedWith returns a new list, so reminder.tags keeps its own order.
        tagsContainer.bindTags(
            reminder.tags.sortedWith(TagNameComparator())
        )
        tagsContainer.show(reminder.tags.isNotEmpty())
    }

    // compareValues puts a null name before any non-null name, and the nullable parameters also
    // accept null elements.
    class TagNameComparator : Comparator<MiniTag> {
        override fun compare(o1: MiniTag?, o2: MiniTag?): Int {
            return compareValues(o1?.name, o2?.name)
        }
    }

    // Orders by title with null titles first. buildItems uses it for reminders that have not
    // ended.
    class ReminderTitleComparator : Comparator<Reminder> {
        override fun compare(o1: Reminder?, o2: Reminder?): Int {
            return compareValues(o1?.title, o2?.title)
        }
    }

    // Provides the title ordering used for the ended reminders placed after ExpiredHeader.
    class ReminderTitleSortComparator : Comparator<Reminder> {
        override fun compare(o1: Reminder?, o2: Reminder?): Int {
            return compareValues(o1?.title, o2?.title)
        }
    }
}
