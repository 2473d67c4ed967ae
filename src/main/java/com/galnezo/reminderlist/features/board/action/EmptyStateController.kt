/*
 * Chooses at most one empty-state placeholder for a BoardState and inflates it into the lazy
 * container. The container is then shown or hidden depending on whether a branch inflated
 * anything. Taps on the placeholder buttons are not handled here; they are reported to onCta as a
 * CtaAction, and the caller acts on them.
 */
package com.galnezo.reminderlist.features.board.action

import android.widget.TextView
import app.theme.onDelta
import app.theme.fadeIn
import app.theme.fromCharSequence
import app.theme.fromResource
import app.theme.show
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.features.board.BoardState
import com.galnezo.reminderlist.features.board.currentList
import com.galnezo.reminderlist.widgets.EmptyPageState
import com.galnezo.reminderlist.widgets.EmptyPageView
import com.galnezo.reminderlist.widgets.LazyViewContainer

/**
 * Renders the board's empty-state placeholders and reports CTA clicks.
 */
class EmptyStateController(
    private val container: com.galnezo.reminderlist.widgets.LazyViewContainer,
    private val onCta: (CtaAction) -> Unit,
) {

    /**
     * The taps this controller can report to the caller.
     */
    enum class CtaAction { CREATE_LIST, SELECT_LIST, ARCHIVE_LIST }

    fun render(state: BoardState) {
        // Set only by the branches that inflate a placeholder, and later used for the container's
        // visibility.
        var shown = false
        // Branches are tested in order and the first match wins. For example, show-all mode with
        // no lists takes the first branch, while show-all mode with lists stops at the second and
        // leaves shown false.
        when {
            state.showAllMode && state.lists.isEmpty() -> {
                showCreateListState()
                shown = true
            }
            // Show-all mode with lists: no placeholder
            state.showAllMode -> Unit
            // This branch is reached only outside show-all mode, and it reuses the same
            // create-list placeholder.
            state.lists.isEmpty() -> {
                showCreateListState()
                shown = true
            }
            // Lists exist but none is current, so the user is asked to pick one.
            state.currentList() == null && !state.showAllMode -> {
                container.inflate(R.layout.board_empty_board_info_layout) { view ->
                    view.onDelta("empty", 2) { it.fadeIn(800) }
                    view.findViewById<TextView>(R.id.empty_cta).apply {
                        setText(R.string.board_generic_select_list)
                        setOnClickListener { onCta(CtaAction.SELECT_LIST) }
                    }
                }
                shown = true
            }
            // A current list with no pending drafts counts as finished. If pendingDrafts is not
            // empty, no branch matches and the container is hidden.
            state.currentList() != null && state.pendingDrafts.isEmpty() -> {
                // The draft count picks the placeholder. With 4 drafts the plain info layout is
                // inflated; with 5 or more, the completed-state page is used instead.
                if (state.drafts.size < 5) {
                    container.inflate(R.layout.board_empty_list_info_layout) { view ->
                        view.onDelta("empty", 3) { it.fadeIn(800) }
                    }
                } else {
                    // The root view of empty_page_view must be an EmptyPageView, or this cast
                    // throws.
                    container.inflate(R.layout.empty_page_view) { v -> val view = v as EmptyPageView
                        val entry = state.currentList()
                        // The current list is read again inside the callback, and a null entry
                        // counts as not archived.
                        val isCurrentArchived = entry?.archived == true
                        view.setState(
                            if (isCurrentArchived) {
                                // An archived list gets the completed title and message, with no
                                // action button title.
                                EmptyPageState(
                                    title = fromResource(R.string.board_list_completed_state_title),
                                    message = fromResource(R.string.board_list_completed_state_content),
                                    imageRes = R.drawable.ic_undraw_super_woman_dv0y,
                                )
                            } else {
                                // A list that is not archived gets the extra content added after a
                                // space, plus an Archive button title.
                                EmptyPageState(
                                    title = fromResource(R.string.board_list_completed_state_title),
                                    message = fromCharSequence(
                                        container.context.getString(R.string.board_list_completed_state_content)
                                            .plus(" ")
                                            .plus(container.context.getString(R.string.board_list_completed_state_content_extra))
                                    ),
                                    imageRes = R.drawable.ic_undraw_super_woman_dv0y,
                                    actionCtaTitle = fromResource(R.string.generic_archive),
                                )
                            }
                        )
                        // The same ARCHIVE_LIST report is attached whether or not the list is
                        // archived.
                        view.setOnAction { onCta(CtaAction.ARCHIVE_LIST) }
                    }
                }
                shown = true
            }
        }
        // The container is hidden whenever no placeholder was inflated on this pass.
        container.show(shown)
    }

    /**
     * Shared by both the show-all and the normal branches when there are no lists at all.
     */
    private fun showCreateListState() {
        container.inflate(R.layout.board_empty_board_info_layout) { view ->
            view.onDelta("empty", 1) { it.fadeIn(800) }
            val content = view.findViewById<TextView>(R.id.empty_cta)
            content.setText(R.string.board_generic_create_list)
            content.setOnClickListener { onCta(CtaAction.CREATE_LIST) }
        }
    }
}
