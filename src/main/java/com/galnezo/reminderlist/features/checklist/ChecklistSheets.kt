/*
 * Builds two checklist bottom sheets: one for adding item titles, and one for editing an item's
 * title or marking it done, undone or deleted. Each sheet reads the title field and passes it,
 * along with the open sheet, to a caller callback. The caller decides whether and when to dismiss
 * the sheet.
 */
package com.galnezo.reminderlist.features.checklist

import android.content.Context
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import app.theme.clearText
import app.theme.hideKeyboard
import app.theme.makeMultilineWithoutEnter
import app.theme.onAction
import app.theme.showKeyboard
import app.theme.text
import app.theme.show
import app.theme.toEditable
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.util.withDelay
import com.galnezo.reminderlist.widgets.BottomSheetFactory

class ChecklistSheets(
  private val context: Context
) {

  fun showCreateItem(
    onCreate: (title: String, sheet: BottomSheetDialog) -> Boolean
  ) {
    val sheet = BottomSheetFactory.create(context, R.layout.checklist_create_item_bottom_sheet_content)
    sheet.show()
    // The sheet is already shown at this point, so a layout without a title field leaves a visible
    // sheet with no handlers attached.
    val titleEditText = sheet.findViewById<EditText>(R.id.title) ?: return
    titleEditText.makeMultilineWithoutEnter(EditorInfo.IME_ACTION_NEXT)
    withDelay(30) {
      titleEditText.showKeyboard()
    }
    val ctaView = sheet.findViewById<View>(R.id.save_cta)
    ctaView?.setOnClickListener {
      // The field is cleared only when onCreate returns true, which keeps the sheet ready for the
      // next item; a false result keeps the typed text.
      if (onCreate(titleEditText.text.toString().trim(), sheet)) {
        titleEditText.clearText()
      }
    }
    // The keyboard's next action submits through onCreate, just like the save button.
    titleEditText.onAction(arrayOf(EditorInfo.IME_ACTION_NEXT)) { view, _ ->
      if (onCreate(view.text(), sheet)) {
        titleEditText.clearText()
      }
    }
  }

  fun showUpdateItem(
    title: String,
    completed: Boolean,
    onUpdate: (title: String, action: ChecklistAction?, sheet: BottomSheetDialog) -> Unit
  ) {
    val sheet = BottomSheetFactory.create(context, R.layout.checklist_update_item_bottom_sheet_content)
    val titleEditText = sheet.findViewById<EditText>(R.id.title)
    titleEditText?.run {
      makeMultilineWithoutEnter(EditorInfo.IME_ACTION_NEXT)
      setText(title.toEditable())
      setSelection(title.length)
      onAction(arrayOf(EditorInfo.IME_ACTION_NEXT)) { view, _ ->
        view.hideKeyboard()
        // A null action means a plain title save, with no status change.
        onUpdate(view.text(), null, sheet)
      }
    }
    val saveCtaView = sheet.findViewById<ImageView>(R.id.save_cta)
    saveCtaView?.setOnClickListener {
      onUpdate(titleEditText?.text() ?: "", null, sheet)
    }
    val optionMarkAsDoneView = sheet.findViewById<View>(R.id.option_done)
    optionMarkAsDoneView?.run {
      // Done and undone get opposite flags from completed, so an item that is completed is offered
      // only the undone option.
      show(!completed)
      setOnClickListener {
        onUpdate(titleEditText?.text() ?: "", ChecklistAction.MARK_AS_DONE, sheet)
      }
    }
    val optionMarkAsUndoneView = sheet.findViewById<View>(R.id.option_undone)
    optionMarkAsUndoneView?.run {
      show(completed)
      setOnClickListener {
        onUpdate(titleEditText?.text() ?: "", ChecklistAction.MARK_AS_INCOMPLETE, sheet)
      }
    }
    val optionDeleteView = sheet.findViewById<View>(R.id.option_delete)
    optionDeleteView?.setOnClickListener {
      // Delete sends an empty title, so the title field is not read for this action.
      onUpdate("", ChecklistAction.DELETE, sheet)
    }
    // Shown only after all listeners are wired, unlike the create sheet.
    sheet.show()
  }
}
