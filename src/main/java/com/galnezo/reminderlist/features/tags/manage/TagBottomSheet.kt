/*
 * Drives a bottom sheet for creating or editing a tag, then passes the trimmed title and the
 * current state to the subclass's onSave. showSheet binds the views, wires up the color picker and
 * the save button, and runs initialize before showing the sheet. Every state change goes through
 * setState so that the color swatch stays in step.
 */
package com.galnezo.reminderlist.features.tags.manage

import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import app.theme.showKeyboard
import app.theme.animateVisibility
import app.theme.text
import app.theme.toEditable
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.core.db.entity.MiniTag
import com.galnezo.reminderlist.features.tags.colors.ColorSheetDialog
import com.galnezo.reminderlist.features.tags.colors.setTagColor
import com.galnezo.reminderlist.util.withDelay
import com.galnezo.reminderlist.widgets.BottomSheetFactory
import com.galnezo.reminderlist.widgets.ViewBinder

abstract class TagBottomSheet(private val context: Context) {

    /**
     * A null tag marks the create case, which is how showSheet picks the header. The color field
     * holds the chosen color string, starting from the tag's own color.
     */
    data class State(
        val initialized: Boolean = false,
        val tag: MiniTag? = null,
        val color: String? = null,
    )

    /**
     * These are assigned in showSheet; because they are lateinit, any earlier use throws.
     */
    private lateinit var titleView: EditText
    private lateinit var tagColorView: ImageView
    private lateinit var errorView: TextView

    private var state = State()

    protected fun showSheet(tag: MiniTag?) {
        val sheet = BottomSheetFactory.create(context, R.layout.create_tag_bottom_sheet_container)

        titleView = sheet.findViewById<EditText>(R.id.title)!!
        tagColorView = sheet.findViewById<ImageView>(R.id.tag_color)!!
        errorView = sheet.findViewById<TextView>(R.id.error_view)!!

        ViewBinder.setText(sheet, R.id.sheet_header, sheet.context.getString(
            if (tag == null) R.string.create_tag else R.string.tag_detail_screen_title))

        ViewBinder.setOnClick(sheet, R.id.tag_color) {
            ColorSheetDialog(sheet.context) {
                setState(state.copy(color = it))
            }.show()
        }
        ViewBinder.setOnClick(sheet, R.id.create_cta) { saveTag(sheet) }
        initialize(tag)
        sheet.show()
    }

    private fun initialize(tag: MiniTag?) {
        if (tag == null) {
            // Only a new tag gets the keyboard, and withDelay opens it 30 ms later.
            withDelay(30) { titleView.showKeyboard() }
        }
        // Setting initialized here is what allows updateColorView to paint. The color resets to
        // the tag's color, or to null for a new tag, even if this instance has shown a sheet
        // before.
        setState(state.copy(initialized = true, tag = tag, color = tag?.color))
        if (tag != null) {
            titleView.setText(tag.name.toEditable())
        }
    }

    private fun setState(newState: State) {
        state = newState
        updateColorView()
    }


    private fun saveTag(sheet: BottomSheetDialog) {
        val title = titleView.text().trim()
        // The title is trimmed first, so input made only of whitespace counts as blank and onSave
        // is skipped.
        if (title.isBlank()) {
            showError(R.string.save_tag_error_empty_title)
            return
        }
        onSave(state, title, sheet)
    }

    abstract fun onSave(state: State, title: String, sheet: BottomSheetDialog)

    protected fun showError(messageRes: Int) {
        errorView.setText(messageRes)
        errorView.animateVisibility(View.VISIBLE) {
            // The callback schedules the hide 3 000 ms later; INVISIBLE keeps the view's space in
            // the layout.
            withDelay(3_000) { errorView.animateVisibility(View.INVISIBLE) }
        }
    }

    private fun updateColorView() {
        // Skips painting until initialize has run, so nothing is drawn from the default state.
        if (!state.initialized) {
            return
        }
        tagColorView.setTagColor(state.color)
    }


}
