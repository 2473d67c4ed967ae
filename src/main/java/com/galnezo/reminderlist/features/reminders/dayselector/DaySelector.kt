/*
 * Lets the user pick any set of days from 1 to 31 in a bottom sheet and passes the chosen set to
 * onComplete. The selectedDays map is shared by the grid items and both close paths. It starts
 * with the preselected days. Each tap on a day flips that day's entry in the map. When the sheet
 * closes, only the days whose entry is true are reported.
 */
package com.galnezo.reminderlist.features.reminders.dayselector

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.core.recycler.BinderAdapter
import com.galnezo.reminderlist.core.recycler.ItemBinderFactory
import com.galnezo.reminderlist.widgets.BottomSheetFactory

class DaySelector(
    private val context: Context,
    preselected: Set<Int>,
    private val onComplete: (Set<Int>) -> Unit
) {

    /**
     * Fixed item list for the grid. With 7 columns, 31 days fill four full rows and a fifth row of
     * 3.
     */
    private val dayValues = (1..31).toMutableList()

    /**
     * Holds only days that were preselected or tapped. Preselecting 5, then tapping 5 and 10,
     * leaves {5=false, 10=true}, so only {10} is reported.
     */
    private val selectedDays = HashMap<Int, Boolean>()

    private val adapter = BinderAdapter(
        listOf(
            ItemBinderFactory.createBindOnly(R.layout.year_day_selector_list_item_layout, Int::class) { itemView, list, position ->
                bindDayView(itemView, list[position] as Int)
            }
        )
    )

    init {
        preselected.forEach {
            selectedDays[it] = true
        }
    }

    /**
     * Recycled views are rebound, so the selected state is read from the map each time instead of
     * kept on the view. A new listener is set for the current day.
     */
    private fun bindDayView(view: View, day: Int) {
        val textView = view as TextView
        textView.text = day.toString()
        textView.isSelected = selectedDays[day] ?: false
        textView.setOnClickListener(DayToggleListener(textView, this, day))
    }

    fun show() {
        val sheet =
            BottomSheetFactory.create(context, R.layout.reminder_select_days_bottom_sheet_content)
        // The back key cannot dismiss the sheet, so the done button is the usual way to close it.
        sheet.setCancelable(false)

        val recyclerView = sheet.findViewById<RecyclerView>(R.id.days_recyclerview)
        recyclerView?.setupRecycler()

        val doneCta = sheet.findViewById<View>(R.id.done_cta)
        doneCta?.setOnClickListener(DoneClickListener(sheet, this))

        // Reports the same filtered set as the done button, in case the sheet is cancelled anyway.
        sheet.setOnCancelListener {
            onComplete(selectedDays.filterValues { it }.keys)
        }

        sheet.show()
    }

    private fun RecyclerView.setupRecycler() {
        layoutManager = GridLayoutManager(context, 7)
        adapter = this@DaySelector.adapter
        this@DaySelector.adapter.setItems(dayValues)
    }

    private class DoneClickListener(private val sheet: BottomSheetDialog, private val owner: DaySelector) : View.OnClickListener {
        override fun onClick(v: View?) {
            sheet.dismiss()
            owner.onComplete(owner.selectedDays.filterValues { it }.keys)
        }
    }

    private class DayToggleListener(
        private val textView: TextView,
        private val owner: DaySelector,
        private val day: Int
    ) : View.OnClickListener {
        /**
         * The view state is flipped first, and the map then copies it, so the two always agree
         * after a tap.
         */
        override fun onClick(v: View?) {
            textView.isSelected = !textView.isSelected
            owner.selectedDays[day] = textView.isSelected
        }
    }
}
