/*
 * Shows three count cards at the top of today's timeline. init wires the overdue and unplanned
 * cards to open their screens through openPath; the remaining-today card gets no click action.
 * bind reads the Today entry's card counts and hides the card container when there are none or
 * displayedCount is not positive. Otherwise it writes each card's count and title through tags
 * keyed for delta.
 */
package com.galnezo.reminderlist.features.timeline.widget

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.router.Screen
import app.theme.delta
import app.theme.find
import app.theme.show
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.features.note.daterange.UnplannedFragmentFactory
import com.galnezo.reminderlist.features.note.unplanned.UnplannedTasksDestination
import com.galnezo.reminderlist.features.timeline.TimelineEntry3
import com.galnezo.reminderlist.features.timeline.TimelineEntry3.Today
import com.galnezo.reminderlist.util.resolveNumber

/**
 * 今日时间线顶部的卡片视图
 */
class TodayCardsViewHolder(
    parent: ViewGroup,
    private val openPath: (Screen<*>) -> Unit
) : TimelineViewHolder(parent.inflate(R.layout.timeline_today_item_layout)) {

    private val cardsContainer: View = itemView.find(R.id.count_cards_container)

    private fun bindCard(cardId: Int, titleRes: Int, count: String) {
        val root = cardsContainer.find<View>(cardId)
        root.find<TextView>(R.id.card_count).delta("count", count) { v, count ->
            v.text = count ?: ""
        }
        root.find<TextView>(R.id.card_content)
            .delta("content", titleRes) { v, titleRes ->
                titleRes?.resolveNumber()?.toInt()?.let {
                    v.setText(it)
                } ?: run {
                    v.text = ""
                }
            }
    }

    private fun bindAction(cardId: Int, screen: Screen<*>?) {
        val root = cardsContainer.find<View>(cardId)
        // A null screen leaves the card without a click listener, which is how today_remaining is
        // set up.
        screen?.also { target ->
            root.setOnClickListener { openPath(target) }
        }
    }

    init {
        bindAction(R.id.today_remaining, null)
        // The overdue fragment is created once, when the holder is built, and the same object is
        // passed to openPath on every click.
        bindAction(R.id.overdue, UnplannedFragmentFactory.instance.createFragment())
        bindAction(R.id.unplanned, UnplannedTasksDestination())
    }

    override fun bind(item: TimelineEntry3, isSelected: Boolean) {
        // Entries that are not Today return without changing anything.
        val todayEntry = item as? Today ?: return
        val counts = todayEntry.cardCounts
        if (counts == null || counts.displayedCount <= 0) {
            cardsContainer.show(false)
            return
        }
        cardsContainer.show(true)
        bindCard(
            R.id.today_remaining,
            R.string.timeline_card_today_remaining,
            counts.remainingToday.toString()
        )
        bindCard(
            R.id.overdue,
            R.string.timeline_card_overdue,
            counts.overdue.toString()
        )
        bindCard(
            R.id.unplanned,
            R.string.timeline_card_unplanned,
            counts.unplanned.toString()
        )
    }

    override fun getItemKey(): String = "today_cards"
}
