/*
 * Binds one checklist row and turns its touches into ChecklistListener calls. Listeners are set
 * once in init and read the item last passed to bind, so taps before the first bind do nothing.
 * Tapping the title or the delete control reports the item. Pressing the drag handle reports the
 * holder itself, and the checkbox runs CheckClickListener.
 */
package com.galnezo.reminderlist.features.checklist

import android.view.MotionEvent
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.core.widget.TextViewCompat
import androidx.recyclerview.widget.RecyclerView

import app.theme.setCheckedState
import app.theme.show
import app.theme.strikeThrough

import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.sounds.ReminderSounds

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ChecklistItemViewHolder(
    itemView : View,
    private val showCheckbox : Boolean,
    private val showDragHandle : Boolean,
    private val callback : ChecklistListener
) : RecyclerView.ViewHolder(itemView) {
    private val titleView: TextView = itemView.findViewById(R.id.title)
    private val checkBox: AppCompatCheckBox = itemView.findViewById(R.id.checkbox)
    private val deleteView: View = itemView.findViewById(R.id.delete_cta)
    private val dragView: View = itemView.findViewById(R.id.drag)
    private val dragSubView: View = itemView.findViewById(R.id.drag_sub)

    /**
     * Null until bind runs. It is replaced on every rebind because holders are recycled.
     */
    private var item : ChecklistItem? = null

    init {
        titleView.setOnClickListener { item?.let { callback.onItemClick(it) } }
        deleteView.setOnClickListener { item?.let { callback.onItemMenuClick(it) } }
        checkBox.setOnClickListener(CheckClickListener())
        // Returning false leaves the touch unconsumed, so the view still gets its usual handling
        // after onSectionClick.
        dragView.setOnTouchListener { view, motionEvent ->
            if(motionEvent.action == MotionEvent.ACTION_DOWN){
                callback.onSectionClick(this)
            }
            false
        }
    }

    fun bind(item : ChecklistItem){
        titleView.text = item.title
        checkBox.isChecked = item.completed
        checkBox.show(showCheckbox)
        this.item = item
        titleView.strikeThrough(item.completed)

        TextViewCompat.setTextAppearance(titleView,
            if(item.completed) R.style.ChecklistText_Secondary
            else R.style.ChecklistText)

        // The drag handle shows only for an open item while drag handles are enabled. Every other
        // case shows dragSubView.
        val showDrag = !item.completed && showDragHandle
        dragView.show(showDrag)
        dragSubView.show(!showDrag)
    }

    inner class CheckClickListener : View.OnClickListener{
        override fun onClick(v: View?) {
            // For an open item, this sets the checked state and plays the checklist sound; a
            // completed item skips both. In either case, after 180 ms onItemLongClick receives the
            // item as it was when tapped. That call runs in GlobalScope rather than being tied to
            // the view.
            item?.apply {
                if(!completed) {
                    checkBox.setCheckedState()
                    ReminderSounds.reminderSounds.playChecklistSound()
                }

                GlobalScope.launch {
                    delay(180)
                    callback.onItemLongClick(this@apply)
                }
            }
        }
    }
}
