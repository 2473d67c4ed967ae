/*
 * Binds a ListTask into a note row. The row shows the title, the description, the tags, a color
 * marker from the board list, and a FlexView of small metadata views. The constructor builds the
 * metadata views once, for date, repetition, reminder, priority, checklist and list name, and adds
 * each to the container. Each bind call stores the item for the row click listener. It then shows
 * or hides every metadata view by whether the item has that data, and it collapses the whole
 * container when no child is visible. Subclasses override bind and call super before adding their
 * own state.
 */
package com.galnezo.reminderlist.features.note.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import app.theme.anyChildVisible
import app.theme.find
import app.theme.setDrawableTintColor
import app.theme.show
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.core.db.entity.MiniTag
import com.galnezo.reminderlist.data.model.priority.Priority
import com.galnezo.reminderlist.data.model.priority.PriorityMapper
import com.galnezo.reminderlist.features.board.resolveTextColor
import com.galnezo.reminderlist.features.checklist.formatCount
import com.galnezo.reminderlist.features.note.ItemStatus
import com.galnezo.reminderlist.features.note.NoteType
import com.galnezo.reminderlist.features.note.daterange.OverdueFormatter
import com.galnezo.reminderlist.features.timeline.widget.TagsHolder
import com.galnezo.reminderlist.util.DateFormatter
import com.galnezo.reminderlist.util.daysBetween
import com.galnezo.reminderlist.util.valueOrZero
import com.galnezo.reminderlist.widgets.FlexView
import com.galnezo.reminderlist.widgets.WarnStateTextView
import org.threeten.bp.LocalDate

open class NoteItemViewHolder(
    private val itemView: ViewGroup,
    openTag: (MiniTag) -> Unit,
    openNote: (ListTask) -> Unit) {

    private val titleView: TextView = itemView.find(R.id.title)
    private val descriptionView: TextView = itemView.find(R.id.description)
    private val metadataContainer: FlexView = itemView.findViewById(R.id.metadata_container)
    private val tagListView = TagsHolder(itemView) { openTag(it) }
    /**
     * This is set by bind and read by the click listener, so a tap before the first bind does
     * nothing.
     */
    private var currentItem: ListTask? = null

    private val boardMarkerView = itemView.find<View>(R.id.board_marker)
    /**
     * Field initializers run in declaration order, so views are added to the container as date,
     * repetition, reminder, priority, checklist, list name. createTextMetadata returns View, so
     * each text item is cast back to WarnStateTextView to reach setWarn.
     */
    private val dateView =
        createTextMetadata(metadataContainer, R.id.date, R.drawable.ic_access_time_secondary_12dp) as WarnStateTextView
    private val repetitionView =
        createImageMetadata(metadataContainer, R.id.repetition, R.drawable.ic_repeat_secondary_12dp)
    private val reminderView = createImageMetadata(
        metadataContainer,
        R.id.reminder_value,
        R.drawable.ic_bell_outline_secondary_12dp
    )
    private val priorityView = createTextMetadata(
        metadataContainer,
        R.id.priority,
        R.drawable.ic_menu_priority_secondary_12dp
    ) as WarnStateTextView
    private val checklistView = createTextMetadata(
        metadataContainer,
        R.id.checklist,
        R.drawable.ic_progress_check_secondary_12dp
    ) as WarnStateTextView
    private val listNameView = createTextMetadata(
        metadataContainer,
        R.id.list_name,
        R.drawable.secondary_text_color_circle_12dp
    ) as WarnStateTextView

    init {
        itemView.setOnClickListener {
            currentItem?.let {
                openNote(it)
            }
        }
    }

    private fun createImageMetadata(
        cont: FlexView,
        id: Int,
        @DrawableRes icon: Int
    ): ImageView {
        // With attachToRoot false the inflater returns the inflated view itself rather than the
        // parent, so the cast works and FlexView.addItem does the attaching.
        val item = LayoutInflater.from(cont.context)
            .inflate(
                R.layout.timeline_image_metadata_item_layout,
                cont,
                false
            ) as ImageView
        item.id = id
        item.setImageResource(icon)
        cont.addItem(item)
        return item
    }

    private fun createTextMetadata(
        cont: FlexView,
        id: Int,
        @DrawableRes icon: Int
    ): View {
        val item = LayoutInflater.from(cont.context)
            .inflate(
                R.layout.timeline_metadata_item_layout,
                cont,
                false
            ) as WarnStateTextView
        // Each copy of the shared layout gets the caller's id so the views stay distinct inside
        // one container.
        item.id = id
        // The icon goes in the start slot, which is left in left-to-right layouts and right in
        // right-to-left ones.
        item.setCompoundDrawablesRelativeWithIntrinsicBounds(icon, 0, 0, 0)
        cont.addItem(item)
        return item
    }

    open fun bind(item: ListTask) {
        currentItem = item

        titleView.text = item.title
        titleView.show(item.title.isNotBlank())

        descriptionView.maxLines = 5
        descriptionView.text = item.description
        descriptionView.show(item.description.isNotBlank())

        // The text and warn state are set even when the view stays hidden for UNPRIORITZED items.
        val hasPriority = item.priority != Priority.UNPRIORITZED
        priorityView.text = PriorityMapper.toText(item.priority, priorityView.context)
        priorityView.show(hasPriority)
        priorityView.setWarn(PriorityMapper.isWarning(item.priority))

        val checklist = item.checklist
        // A null checklist counts as a total of zero through valueOrZero, so the view is hidden,
        // but formatCount still receives the null checklist.
        val hasChecklist = checklist?.total.valueOrZero() > 0
        checklistView.text = formatCount(
            item.checklist, "%d/%d"
        )
        checklistView.show(hasChecklist)
        checklistView.setWarn(false)



        // today is read once for the overdue suffix; the warn check below reads LocalDate.now()
        // again.
        val today = LocalDate.now()

        dateView.show(item.timestamp != null)
        item.timestamp?.also { itemTimestamp ->
            dateView.text = with(DateFormatter.getInstance()) {
                StringBuilder().apply {
                    append(formatRelativeDate(itemView.context, itemTimestamp.date))
                    itemTimestamp.time?.also { itemTime ->
                        append(" • ")
                        append(formatTime(itemTime))
                    }

                    // The text is built as relative date, then " • time" if a time exists, then "
                    // • overdue" only for a PENDING task dated before today. For example, an
                    // overdue pending task with a time gets three parts, and an undated-time done
                    // task gets one.
                    if (item.type == NoteType.TASK && item.taskStatus == ItemStatus.PENDING) {
                        if (itemTimestamp.date < today) {
                            val overdue = OverdueFormatter.formatOverdue(
                                dateView.context,
                                today.daysBetween(itemTimestamp.date).toInt()
                            )
                            // An empty OverdueFormatter result adds nothing, so no trailing
                            // separator is left.
                            if (overdue.isNotEmpty()) {
                                append(" • ")
                                append(overdue)
                            }
                        }
                    }
                }
            }

            // The warning depends on isCompleted rather than PENDING, and applies to any task not
            // completed and dated before LocalDate.now().
            dateView.setWarn(
                item.type == NoteType.TASK
                        && !item.isCompleted
                        && itemTimestamp.date < LocalDate.now()
            )
        } ?: run {
            // Without a timestamp the view is already hidden, and resetting the warn state and
            // text keeps a reused view from holding the previous item's date.
            dateView.setWarn(false)
            dateView.text = ""
        }

        // A null or blank title hides the list-name view; the tint is resolved only when a title
        // is shown.
        val boardListTitle = item.boardList?.title
        val hasBoardListTitle = !boardListTitle.isNullOrBlank()
        listNameView.show(hasBoardListTitle)
        listNameView.text = boardListTitle ?: ""
        if (hasBoardListTitle) {
            listNameView.setDrawableTintColor(
                resolveTextColor(item.boardList, listNameView.context)
            )
        }

        repetitionView.show(item.isRepeating)
        reminderView.show(item.hasReminder)


        // The marker appears only when the board list has a colorValue; a missing list or missing
        // color hides it.
        item.boardList?.colorValue?.also { color ->
            boardMarkerView.show(true)
            boardMarkerView.setBackgroundColor(color)
        } ?: run {
            boardMarkerView.show(false)
        }

        // This must follow every metadata show call so it sees the final child visibility; with
        // all children hidden, the metadata row collapses.
        metadataContainer.show(metadataContainer.anyChildVisible())

        tagListView.setTags(item.tags)

    }
}
