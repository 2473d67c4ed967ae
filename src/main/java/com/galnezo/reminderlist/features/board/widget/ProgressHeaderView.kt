/*
 * Drives a progress header: it looks up its child views once from the container, renders a
 * ListProgress into them, and sets the header's visibility either directly or with a fade. Taps on
 * the whole container and taps on the completed-items view both call showCompletedItems.
 */
package com.galnezo.reminderlist.features.board.widget

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.theme.fadeIn
import app.theme.fadeOut
import app.theme.find
import app.theme.show
import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.features.board.ListProgress
import com.galnezo.reminderlist.widgets.WarnStateTextView

class ProgressHeaderView(
    private val container: ViewGroup,
    showCompletedItems: () -> Unit,
) {
    private val progressBar = container.findViewById<RoundCornerProgressBar>(R.id.progress_bar)
    private val draftCount = container.findViewById<TextView>(R.id.draft_count)
    private val rtaskCount = container.findViewById<TextView>(R.id.rtask_count)
    private val notesCount = container.find<TextView>(R.id.notes_count)
    private val overdueCount = container.findViewById<WarnStateTextView>(R.id.overdue_count)
    private val progressCount = container.findViewById<TextView>(R.id.progress_count)
    /**
     * This view may be absent from the layout, so render updates it only when it is found.
     */
    private val progressDivider = container.findViewById<View?>(R.id.progress_divider)
    private val completedCta = container.findViewById<View>(R.id.completed_items_cta)

    init {
        completedCta.setOnClickListener { showCompletedItems() }
        container.setOnClickListener { showCompletedItems() }
    }

    fun hide() = setContainerVisible(false, false)

    fun render(progress: ListProgress) {
        progress.renderProgress(
            progressBar, draftCount, rtaskCount,
            notesCount, overdueCount, progressCount
        )
        // The container shows only when the progress has activity, while the completed view
        // depends only on total being above zero.
        val hasActivity = progress.hasActivity()
        container.show(hasActivity)
        completedCta.show(progress.total > 0)
        progressDivider?.let { it.show(hasActivity) }
    }

    fun resetProgress() = progressBar.resetProgressBar()

    /**
     * Animated calls fade in or out; otherwise visibility changes at once, which is what hide
     * uses.
     */
    fun setContainerVisible(visible: Boolean, animated: Boolean) {
        if (animated) if (visible) container.fadeIn() else {
            container.fadeOut {}
        } else container.show(visible)
    }
}
