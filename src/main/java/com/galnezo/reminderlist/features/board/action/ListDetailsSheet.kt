/*
 * Shows a bottom sheet of details for one list and reports each change through three callbacks.
 * showDetails creates and shows the dialog, fills the editable title and wires the save and color
 * controls. bindOptions then wires the sort row, the color swatch and the action rows. bindOptions
 * runs again after a sort or color change so that labels and visibility follow the new value.
 * boundList carries the latest bound snapshot between the sort and color paths, so one change does
 * not undo the other.
 */
package com.galnezo.reminderlist.features.board.action

import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import app.theme.show
import app.theme.toEditable
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.features.board.BoardList2
import com.galnezo.reminderlist.features.board.ListSortOrder
import com.galnezo.reminderlist.features.board.text
import com.galnezo.reminderlist.features.board.toSortMode
import com.galnezo.reminderlist.features.tags.colors.ColorSheetDialog
import com.galnezo.reminderlist.features.tags.colors.setTagColor
import com.galnezo.reminderlist.widgets.BottomSheetFactory
import com.galnezo.reminderlist.widgets.ViewBinder
import com.galnezo.reminderlist.widgets.infosheet.OptionsBottomSheet
import com.galnezo.reminderlist.widgets.topsheet.TopSheetDialog

/**
 * Shows a per-list details bottom sheet with dynamic actions.
 *
 * @param onAction Callback triggered when a bulk action is selected
 * @param onUpdate Callback triggered when the list title or color changes and is saved
 * @param onSortList Callback triggered when the list sort mode changes
 */
class ListDetailsSheet(
    private val onAction: (BoardList2, BoardBulkAction, AppCompatDialog) -> Unit,
    private val onUpdate: (String, String, String?, AppCompatDialog) -> Unit,
    private val onSortList: (String, ListSortOrder) -> Unit,
) {

    // Latest snapshot passed to bindOptions, so a color change keeps the current sort mode.
    private var boundList: BoardList2? = null

    /**
     * Can be called again on the same dialog. Each call replaces the click listeners and
     * visibility with ones built from the given list, and records that list in boundList.
     */
    private fun bindOptions(dialog: AppCompatDialog, list: BoardList2) {
        boundList = list
        dialog.findViewById<View>(R.id.sort_container)?.setOnClickListener {
            // The picker opens as a top sheet only when the details dialog itself is a
            // TopSheetDialog.
            showSortPicker(
                dialog.context,
                dialog is TopSheetDialog,
                list.id,
                list.sortMode,
            ) { listId, updatedSort ->
                onSortList(listId, updatedSort)
                // Rebinding with the new sort updates the label, makes the next picker open at
                // that sort, and stores it in boundList for a later color change.
                bindOptions(dialog, list.copy(sortMode = updatedSort))
            }
        }
        dialog.findViewById<ImageView>(R.id.list_color)?.let { colorImage ->
            colorImage.setTagColor(list.color)
        }
        dialog.findViewById<TextView>(R.id.sort_order)?.let { sortText ->
            sortText.text = list.sortMode.text(dialog.context)
        }
        dialog.findViewById<View>(R.id.option_delete)?.setOnClickListener {
            onAction(list, BoardBulkAction.DELETE, dialog)
        }
        // The archive and unarchive rows are exclusive: exactly one is visible, depending on
        // list.archived.
        dialog.findViewById<View>(R.id.option_archive)?.let { option ->
            option.show(!list.archived)
            option.setOnClickListener {
                onAction(list, BoardBulkAction.ARCHIVE, dialog)
            }
        }
        dialog.findViewById<View>(R.id.option_unarchive)?.let { option ->
            option.show(list.archived)
            option.setOnClickListener {
                onAction(list, BoardBulkAction.UNARCHIVE, dialog)
            }
        }
        dialog.findViewById<View>(R.id.option_select_multiple)?.let { option ->
            option.show(list.totalDrafts > 1)
            option.setOnClickListener {
                onAction(list, BoardBulkAction.SELECT_MULTIPLE, dialog)
            }
        }
        dialog.findViewById<View>(R.id.option_move_items)?.let { option ->
            option.show(list.totalDrafts > 0)
            option.setOnClickListener {
                onAction(list, BoardBulkAction.MOVE_ALL, dialog)
            }
        }
    }

    private fun showSortPicker(
        context: Context,
        showTopSheet: Boolean,
        listId: String,
        currentSort: ListSortOrder,
        onSelected: (String, ListSortOrder) -> Unit,
    ) {
        // Each option's id is the order's index. The chosen id is turned back into a ListSortOrder
        // with toSortMode, and currentSort.index marks the current choice.
        val options = listOf(
            ListSortOrder.DUE_DATE_ASC,
            ListSortOrder.DUE_DATE_DESC,
            ListSortOrder.CREATED_ASC,
            ListSortOrder.CREATED_DESC,
            ListSortOrder.PRIORITY_DESC,
            ListSortOrder.ALPHABET_ASC,
            ListSortOrder.MANUAL,
        ).map { order ->
            OptionsBottomSheet.Option(order.index, order.text(context))
        }
        OptionsBottomSheet.showRecyclerSheet(
            context, showTopSheet,
            context.getString(R.string.list_sort_order_select_title),
            options, currentSort.index,
        ) { option ->
            onSelected(listId, option.id.toSortMode())
        }
    }

    fun showDetails(context: Context, list: BoardList2) {
        var bindableList = list
        val dialog = BottomSheetFactory.create(
            context, R.layout.board_list_details_bottom_sheet_content, true
        )
        // All findViewById lookups below run only after the dialog has been shown.
        dialog.show()
        val titleField = dialog.findViewById<EditText>(R.id.title)
        if (titleField != null) {
            titleField.setText(list.title.toEditable())
            titleField.setSelection(list.title.length)
            dialog.findViewById<View>(R.id.save_cta)?.setOnClickListener {
                val newTitle = titleField.text.toString().trim()
                // Saving requires a non-blank trimmed title and a change in title or color, both
                // compared with the list first passed in. For example, editing "Shop" to "Shop "
                // trims back to "Shop", so nothing is saved unless the color also changed.
                if (newTitle.isNotBlank() &&
                    (newTitle != list.title || bindableList.color != list.color)
                ) {
                    onUpdate(list.id, titleField.text.toString().trim(), bindableList.color, dialog)
                }
            }
        }
        ViewBinder.setOnClick(dialog, R.id.list_color) {
            ColorSheetDialog(context) {
                // Starts from boundList when it holds this same list, so a sort chosen earlier in
                // this sheet is kept, and falls back to bindableList otherwise. Only the color is
                // replaced.
                bindableList = (boundList?.takeIf { b -> b.id == list.id } ?: bindableList).copy(color = it)
                bindOptions(dialog, bindableList)
            }
                .show()
        }
        // First binding of the options, using the list exactly as passed in.
        bindOptions(dialog, list)
    }
}
