/*
 * Creates one metadata text view per supported section when constructed, adds each to the FlexView
 * and keeps them in a map by section. Each bind then only updates visibility, text, warn state and
 * tint from the TimelineProvider. It hides the whole container when no section has text.
 */
package com.galnezo.reminderlist.features.timeline.widget

import app.theme.setDrawableTintColor
import app.theme.show
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.features.timeline.TimelineProvider
import com.galnezo.reminderlist.features.timeline.TimelineSection
import com.galnezo.reminderlist.widgets.FlexView
import com.galnezo.reminderlist.widgets.WarnStateTextView

class MetadataBinder(
    private val container: FlexView,
    private val supported: List<TimelineSection>
) {
    private val views =
        hashMapOf<TimelineSection, WarnStateTextView>()

    private fun createMetadataView(
        container: FlexView,
        section: TimelineSection
    ): WarnStateTextView {
        val view =
            container.inflate(R.layout.timeline_metadata_item_layout) as WarnStateTextView
        // Only the start drawable is set; 0 in the other slots means no drawable there.
        view.setCompoundDrawablesRelativeWithIntrinsicBounds(
            when (section) {
                TimelineSection.PROGRESS -> R.drawable.ic_progress_check_secondary_12dp
                TimelineSection.BOARD -> R.drawable.secondary_text_color_circle_12dp
                TimelineSection.PRIORITY -> R.drawable.ic_menu_priority_secondary_12dp
                TimelineSection.TIME -> R.drawable.ic_access_time_secondary_12dp
                TimelineSection.REPEATING_TASK -> R.drawable.ic_repeat_secondary_12dp
                TimelineSection.REMINDER -> R.drawable.ic_bell_outline_secondary_12dp
            }, 0, 0, 0
        )

        // Repeat and reminder icons get no gap before the text; other sections keep the layout's
        // padding.
        when (section) {
            TimelineSection.REPEATING_TASK -> {
                view.compoundDrawablePadding = 0
            }

            TimelineSection.REMINDER -> {
                view.compoundDrawablePadding = 0
            }

            else -> {}
        }
        return view
    }

    /**
     * Needs views to be initialised first, which holds because Kotlin runs property initialisers
     * and init blocks in declaration order.
     */
    init {
        for (section in supported) {
            views[section] = createMetadataView(container, section).also {
                container.addItem(it)
            }
        }
    }


    fun bind(item: TimelineProvider) {
        var empty = true
        supported.forEach { section ->
            views[section]?.also { metadataView ->
                val status = item.getTypeStatus(section)
                val text = status?.first
                // Either a null status or a null text hides only this section's view.
                if (status == null || text == null) {
                    metadataView.show(false)
                } else {
                    val isWarn = status.second
                    metadataView.text = text
                    metadataView.setWarn(isWarn)
                    metadataView.show(true)
                    // A non-null value from getTypeIconRes is passed to setDrawableTintColor; on
                    // null the view keeps its previous tint.
                    item.getTypeIconRes(metadataView.context, section)?.let {
                        metadataView.setDrawableTintColor(it)
                    }
                    empty = false
                }
            }
        }
        container.show(!empty)
    }
}
