/*
 * Fills a timeline row, inflated from the layout id that the subclass passes in, with a title, a
 * description, a connecting line and a metadata row that MetadataBinder renders for the supported
 * sections. bind records the entry, and the row and description click listeners read that record
 * at click time to pass it to onItemSelected. Only TimelineProvider entries have their text,
 * padding, visibility and metadata updated.
 */
package com.galnezo.reminderlist.features.timeline.widget

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.theme.dpToPx
import app.theme.setTagProperty
import app.theme.show
import app.theme.updatePaddingTop
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.features.timeline.TimelineEntry3
import com.galnezo.reminderlist.features.timeline.TimelineProvider
import com.galnezo.reminderlist.features.timeline.TimelineSection

abstract class BaseTimelineViewHolder(
    parent: ViewGroup,
    onItemSelected: (TimelineEntry3) -> Unit,
    supportedMetadata: List<TimelineSection>,
    layoutId: Int
) : TimelineViewHolder(parent.inflate(layoutId)) {

    private val titleView: TextView = itemView.findViewById(R.id.title)
    private val descriptionView: TextView = itemView.findViewById(R.id.description)
    private val metadataBinder =
        MetadataBinder(itemView.findViewById(R.id.metadata_container), supportedMetadata)

    protected val lineView: View = itemView.findViewById(R.id.line)

    init {
        // This init block comes after lineView's declaration because Kotlin runs initialisers and
        // init blocks in declaration order, so lineView is already assigned here.
        lineView.setTagProperty("checklist_added", false)
    }

    private var currentItem: TimelineEntry3? = null

    init {
        // Both listeners read currentItem when clicked, so a recycled holder reports its latest
        // entry, and clicks before the first bind do nothing.
        itemView.setOnClickListener { currentItem?.let(onItemSelected::invoke) }
        descriptionView.setOnClickListener { currentItem?.let(onItemSelected::invoke) }
    }

    override fun bind(item: TimelineEntry3, isActivated: Boolean) {
        // Stored before the type check, so clicks still deliver entries that aren't
        // TimelineProvider, even though nothing else is bound for them.
        currentItem = item

        if (item !is TimelineProvider)
            return

        itemView.isActivated = isActivated

        // Holders are reused, so padding is reset to 0 on every bind. Otherwise a row bound while
        // activated would keep its 8 dp top padding.
        if (isActivated) {
            itemView.updatePaddingTop(itemView.dpToPx(8))
        } else {
            itemView.updatePaddingTop(0)
        }

        titleView.text = item.title
        descriptionView.text = item.description

        // A blank string such as "  " hides the view instead of showing empty space.
        titleView.show(item.title.isNotBlank())
        descriptionView.show(item.description.isNotBlank())

        lineView.show(!item.end)

        if (item is TimelineProvider) {
            metadataBinder.bind(item)
        }
    }
}
