package com.galnezo.reminderlist.features.timeline.widget

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.theme.dpToPx
import app.theme.setTagProperty
import app.theme.show
import app.theme.updatePaddingTop
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.features.timeline.TimelineDisplayable
import com.galnezo.reminderlist.features.timeline.TimelineEntry
import com.galnezo.reminderlist.features.timeline.TimelineProvider
import com.galnezo.reminderlist.features.timeline.TimelineSection

/**
 * Binds the title, description, line and metadata shared by timeline rows. A tap on the row or the
 * description passes the bound entry to onItemSelected.
 */
abstract class BaseTimelineViewHolder(
    parent: ViewGroup,
    onItemSelected: (TimelineEntry) -> Unit,
    supportedMetadata: List<TimelineSection>,
    layoutId: Int
) : TimelineViewHolder(parent.inflate(layoutId)) {

    private val titleView: TextView = itemView.findViewById(R.id.title)
    private val descriptionView: TextView = itemView.findViewById(R.id.description)
    private val metadataBinder =
        MetadataBinder(itemView.findViewById(R.id.metadata_container), supportedMetadata)

    protected val lineView: View = itemView.findViewById(R.id.line)

    init {
        lineView.setTagProperty("checklist_added", false)
    }

    private var currentItem: TimelineEntry? = null

    init {
        itemView.setOnClickListener { currentItem?.let(onItemSelected::invoke) }
        descriptionView.setOnClickListener { currentItem?.let(onItemSelected::invoke) }
    }

    override fun bind(item: TimelineEntry, isActivated: Boolean) {
        // Stored before the type check, so clicks still deliver entries that aren't
        // TimelineDisplayable, even though nothing else is bound for them.
        currentItem = item

        if (item !is TimelineDisplayable)
            return

        itemView.isActivated = isActivated

        // Activated rows get 8dp top padding. The reset to 0 matters because holders are reused
        // for other entries.
        if (isActivated) {
            itemView.updatePaddingTop(itemView.dpToPx(8))
        } else {
            itemView.updatePaddingTop(0)
        }

        titleView.text = item.title
        descriptionView.text = item.description

        // A blank title or description hides its view.
        titleView.show(item.title.isNotBlank())
        descriptionView.show(item.description.isNotBlank())

        lineView.show(!item.isEditable)

        if (item is TimelineProvider) {
            metadataBinder.bind(item)
        }
    }
}
