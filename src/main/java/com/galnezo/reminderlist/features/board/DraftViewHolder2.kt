/*
 * Fills a draft card's views from a Note2 and sends clicks, tag taps and task check taps back
 * through the callbacks given to the constructor. bind must run before interaction, because the
 * click handlers act only on the draft stored by the latest bind. Most of bind shows or hides each
 * view and sets its warn state. A chain of conditions (little text, then no checklist count, then
 * no priority and no tags) decides whether the extra check view appears on task cards.
 */
package com.galnezo.reminderlist.features.board

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.theme.findView
import app.theme.show
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.core.db.entity.MiniTag
import com.galnezo.reminderlist.data.model.priority.Priority
import com.galnezo.reminderlist.data.model.priority.PriorityMapper
import com.galnezo.reminderlist.features.checklist.formatCount
import com.galnezo.reminderlist.features.note.NoteStatus
import com.galnezo.reminderlist.features.note.NoteType
import com.galnezo.reminderlist.features.note.Note2
import com.galnezo.reminderlist.features.tags.BadgeFlexView
import com.galnezo.reminderlist.features.timeline.widget.TaskCheckHolder
import com.galnezo.reminderlist.sounds.ReminderSounds
import com.galnezo.reminderlist.util.DateFormatter
import com.galnezo.reminderlist.widgets.WarnStateTextView
import org.threeten.bp.LocalDate
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers

class DraftViewHolder2(
    itemView: View,
    private val openDraftCallback: (Note2) -> Unit,
    private val toggleStatus: (Note2) -> Unit,
    openTag: (MiniTag) -> Unit,
) {

    /**
     * Null until the first bind; clicks and check taps before then do nothing.
     */
    private var draft: Note2? = null
    private val titleView: TextView = itemView.findViewById(R.id.title)
    private val descriptionView: TextView = itemView.findViewById(R.id.description)
    private val metadataView: WarnStateTextView = itemView.findViewById(R.id.metadata)
    private val priorityView: WarnStateTextView = itemView.findViewById(R.id.priority)
    private val tagsView: BadgeFlexView = itemView.findViewById<BadgeFlexView>(R.id.tags_container).apply {
        setTagCallback { miniTag, _ ->
            openTag(miniTag)
        }
    }
    private val reminderIcon: ImageView = itemView.findViewById(R.id.reminder)
    private val repeatingIcon: ImageView = itemView.findViewById(R.id.repeating)
    private val selectBackground: View? = itemView.findViewById(R.id.bg_select_view)
    private val noteIcon: View = itemView.findView(R.id.note_icon)
    private val checkBox: View = itemView.findView(R.id.check)
    private val checkExtra: View = itemView.findView(R.id.check_extra)
    private val countFormat = "%d/%d"
    /**
     * Calls updateTaskStatus when the check control is used.
     */
    private val timelineWidget = TaskCheckHolder(itemView, true, this::updateTaskStatus)
    private val dueDateView: WarnStateTextView = itemView.findViewById(R.id.due_date)
    /**
     * Captured once when the holder is built, so the overdue test in bind compares against that
     * date.
     */
    private val now = LocalDate.now()

    init {
        itemView.setOnClickListener {
            draft?.also { openDraftCallback(it) }
        }
    }

    /**
     * The check sound plays only when a task is not yet DONE; the toggle callback runs for notes
     * and tasks alike.
     */
    private fun updateTaskStatus() {
        draft?.apply {
            if (type == NoteType.TASK && taskStatus != NoteStatus.DONE) {
                ReminderSounds.getInstance().playCheckSound()
            }
            // Captures the note bound at tap time, so the toggle goes to that note even if bind
            // runs again during the delay.
            GlobalScope.launch(Dispatchers.Main) {
                // short delay after the check sound before toggling the status
                delay(300)
                toggleStatus(this@apply)
            }
        }
    }

    fun bind(
        draft: Note2,
        selected: Boolean?
    ) {
        this.draft = draft

        // A null selected flag counts as not selected; the view is optional in the layout.
        selectBackground?.show(selected == true)

        // True when the card has little text. Example: title "Buy milk" (8 chars) with an empty
        // description passes the second test; an empty title with a 59-char description passes the
        // third.
        val warnUser = with(draft) {
            (title.isEmpty() && description.isEmpty()) ||
                (description.isEmpty() && title.length < 30) ||
                (title.isEmpty() && description.length <  60)
        }
        // title
        titleView.text = draft.title
        titleView.show(draft.title.isNotBlank())
        // description
        descriptionView.text = draft.description
        descriptionView.show(draft.description.isNotBlank())

        // counter
        val metadata = draft.checklist.formatCount(countFormat)
        metadataView.text = metadata
        // The counter never shows a warn state, only text when formatCount returns a non-empty
        // string.
        metadataView.setWarn(false)
        metadataView.show(metadata.isNotEmpty())

        // A checklist counter cancels the low-text warning.
        val warn = warnUser && metadata.isEmpty()


        // reminder
        reminderIcon.show(draft.reminder != null)
        repeatingIcon.show(!draft.repeatingTaskId.isNullOrEmpty())
        // priority
        priorityView.let {
            PriorityMapper.bind(it, draft.priority)
            // Warns for HIGH and any priority whose level is higher.
            it.setWarn(draft.priority.level >= Priority.HIGH.level    )
        }
        // tags
        tagsView.bindTags(draft.tags.toList())

        // Example: "Buy milk", no description, no checklist, UNPRIORITZED and no tags gives true.
        val warnTags = warn && draft.priority == Priority.UNPRIORITZED && draft.tags.isEmpty()

        val timestamp = draft.timestamp?.date
        dueDateView.show(timestamp != null)
        if (timestamp != null) {
            // Overdue only for pending tasks dated strictly before the stored date.
            dueDateView.setWarn(draft.type == NoteType.TASK && draft.taskStatus == NoteStatus.PENDING && timestamp < now)
            dueDateView.text = DateFormatter.getInstance().formatMonthDay(timestamp)
        }

        val isTask = draft.type == NoteType.TASK
        if (isTask) {
            timelineWidget.setCompleted(draft.taskStatus == NoteStatus.DONE)
        }
        noteIcon.show(!isTask)
        checkBox.show(isTask)
        // Hidden on task cards whose chain of warnings ends in warnTags.
        checkExtra.show(isTask && !warnTags)
    }
}
