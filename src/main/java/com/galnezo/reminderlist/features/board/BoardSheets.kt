/*
 * Builds the bottom sheets for creating a board list and for picking one, and both flows share
 * setupCreateList. The constructor's callbacks are optional, but each show method throws if a
 * callback it needs is null. In add-on mode the create form gives way to a call-to-action that
 * hands the sheet to onAddOn. Otherwise the chosen color and the trimmed title go to onSave,
 * together with the sheet.
 */
package com.galnezo.reminderlist.features.board

import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.appcompat.app.AppCompatDialog
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.features.tags.colors.ColorSheetDialog
import com.galnezo.reminderlist.features.tags.colors.allColors
import com.galnezo.reminderlist.features.tags.colors.setTagColor
import com.galnezo.reminderlist.util.withDelay
import com.galnezo.reminderlist.widgets.BottomSheetFactory
import app.theme.showKeyboard
import app.theme.visible
import app.theme.show

class BoardSheets(
    private val context: Context,
    private val onCreate: ((String, String?, BottomSheetDialog) -> Unit)?,
    private val onAddOn: ((BottomSheetDialog) -> Unit)?
) {
    /**
     * Hides both the create header and its input container; callers may show the header again
     * afterwards.
     */
    private fun hideCreateListHeaders(dialog: BottomSheetDialog) {
        dialog.findViewById<View>(R.id.create_list_header)?.show(false)
        dialog.findViewById<View>(R.id.create_list_container)?.show(false)
    }

    private fun setupCreateList(
        dialog: BottomSheetDialog,
        showAddOn: Boolean,
        showKeyboard: Boolean,
        onSave: (title: String, color: String?, sheet: BottomSheetDialog) -> Unit
    ) {
        if (showAddOn) {
            // Add-on mode cannot work without this callback, so a null callback throws at once
            // rather than leaving a button with no action.
            if (onAddOn == null) {
                throw RuntimeException("create list called with add on required, but onAddOn callback is null")
            }

            hideCreateListHeaders(dialog)
            dialog.findViewById<View>(R.id.create_add_on_cta)?.run {
                visible(true)
                setOnClickListener {
                    onAddOn.invoke(dialog)
                }
            }
            // The header is shown again after hideCreateListHeaders, so in add-on mode only the
            // header and the call-to-action stay visible, and the early return leaves the color
            // and title views unbound.
            dialog.findViewById<View>(R.id.create_list_header)?.run { visible(true) }
            return
        }

        // A random color is preselected; it is a var so the color sheet callback below can replace
        // it, and the save click then reads whatever color was picked last.
        var selectedColor: String? = allColors().random()
        dialog.findViewById<ImageView>(R.id.list_color)?.run {
            setTagColor(selectedColor)
            setOnClickListener {
                ColorSheetDialog(this@BoardSheets.context) { color ->
                    selectedColor = color
                    setTagColor(color)
                }.show()
            }
        }

        dialog.findViewById<EditText>(R.id.title)?.run {
            // showCreateList passes true and showSelectList passes false, so only the standalone
            // create sheet raises the keyboard.
            if (showKeyboard) {
                withDelay(30) { this@run.showKeyboard() }
            }

            // The save listener is attached only when the title field exists; the title is trimmed
            // but not checked, so an empty string can reach onSave.
            dialog.findViewById<View>(R.id.save_cta)?.setOnClickListener {
                onSave(text.toString().trim(), selectedColor, dialog)
            }
        }
    }

    fun showCreateList(showAddOn: Boolean) {
        if (onCreate == null) {
            throw RuntimeException("showCreateList called but onCreate callback is null")
        }

        val dialog = BottomSheetFactory.create(context, R.layout.board_create_list_bottom_sheet_content)
        // The sheet is shown first, and setupCreateList then binds its views.
        dialog.show()
        setupCreateList(dialog, showAddOn, showKeyboard = true, onCreate)
    }

    fun showSelectList(
        lists: List<BoardList2>,
        selectedId: String?,
        onSelect: (list: BoardList2, sheet: AppCompatDialog) -> Unit,
        showAddOn: Boolean
    ) {
        val dialog = BottomSheetFactory.create(context, R.layout.board_select_list_bottom_sheet_content)
        // Cancel gestures such as back cannot close this sheet.
        dialog.setCancelable(false)
        bindRecyclerView(dialog, lists, selectedId, onSelect)
        // The headers and divider start hidden here; setupCreateList shows the header again if
        // showAddOn is true.
        hideCreateListHeaders(dialog)
        dialog.findViewById<View>(R.id.divider)?.run { show(false) }
        dialog.show()

        // onCreate is required even when showAddOn is true, because the same setup call receives
        // it either way.
        onCreate ?: throw RuntimeException("showSelectList called with canAdd=true, but onCreate callback is null")
        setupCreateList(dialog, showAddOn, showKeyboard = false, onCreate)
    }
}
