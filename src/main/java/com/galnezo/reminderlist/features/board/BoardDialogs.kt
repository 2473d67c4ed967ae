/*
 * Builds the dialogs and sheets used to pick, archive or delete board lists and to change a board
 * setting. Each function inflates its layout through a sheet factory or an existing dialog,
 * attaches click handlers that call the caller's callback, and then shows it. Archived lists are
 * dropped from both list pickers. The option picker maps list ids to integer option ids by hashing
 * and reserves -1 for "remove" and 0 for "create".
 */
package com.galnezo.reminderlist.features.board

import android.content.Context
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.theme.find
import app.theme.setTintColor
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.core.recycler.BinderAdapter
import com.galnezo.reminderlist.core.recycler.ItemBinderFactory
import com.galnezo.reminderlist.settings.prefs.SettingsPreferences
import com.galnezo.reminderlist.util.insert
import com.galnezo.reminderlist.util.insertOrAppend
import com.galnezo.reminderlist.widgets.BottomSheetFactory
import com.galnezo.reminderlist.widgets.infosheet.OptionsBottomSheet
import com.galnezo.reminderlist.widgets.ViewBinder
import com.galnezo.reminderlist.widgets.topsheet.TopSheetFactory

fun bindRecyclerView(
    dialog: AppCompatDialog, list: List<BoardList>, selectedId: String?,
    onSelected: (list: BoardList, dialog: AppCompatDialog) -> Unit
) {
    // If the dialog has no view with this id, the function returns without binding anything and
    // without reporting it.
    val recyclerView = dialog.findViewById<RecyclerView>(R.id.recyclerview) ?: return
    val adapter = BinderAdapter(
        listOf(
            ItemBinderFactory.createBindOnly(
                R.layout.board_select_list_item_layout, BoardList::class
            ) { view, items, index ->
                val item = items[index] as BoardList
                val image = view.find<ImageView>(R.id.list_color)
                // A list with no color gets a tint of 0.
                val color = item.colorValue ?: 0
                image.setTintColor(color)

                val name = view.findViewById<TextView>(R.id.list_name)
                // Only the name view is clickable, not the whole row. The dialog is passed along
                // so the callback can dismiss it.
                name.setOnClickListener {
                    onSelected(item, dialog)
                }
                name.text = item.nameWithCount()
                // Marks the row selected when its id equals selectedId, so a null selectedId
                // leaves every row unselected.
                view.isSelected = item.id == selectedId
            }
        )
    )
    recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
    recyclerView.adapter = adapter
    // Archived lists are removed before binding, so they never show up in this picker.
    adapter.setItems(list.filter { !it.archived })
}


fun Context.showArchiveListInformation(
    list: BoardList, fullHeight: Boolean, onArchive: (BoardList) -> Unit
) {
    val sheet = BottomSheetFactory.create(
        this,
        R.layout.board_list_archive_info_content,
        fullHeight
    )
    // The sheet is dismissed before the archive callback runs.
    ViewBinder.setOnClick(sheet, R.id.archive_cta) {
        sheet.dismiss()
        onArchive(list)
    }
    ViewBinder.setText(sheet, R.id.list_name, list.title)
    sheet.show()
}

fun Context.showBoardListDeleteConfirmation(
    fullHeight: Boolean, onConfirmed: (deleteTasks: Boolean) -> Unit
) {
    val sheet = BottomSheetFactory.create(
        context = this,
        layoutResId = R.layout.delete_board_list_confirmation_bottomsheet_content,
        fullHeight = fullHeight
    )
    // If the checkbox is missing, the sheet is never wired or shown.
    val checkBox = sheet.findViewById<AppCompatCheckBox>(R.id.delete_items) ?: return
    ViewBinder.setOnClick(sheet, R.id.delete_cta) {
        // The callback reads the checkbox before the sheet is dismissed.
        onConfirmed(checkBox.isChecked)
        sheet.dismiss()
    }
    ViewBinder.setOnClick(sheet, R.id.cancel_cta) {
        sheet.dismiss()
    }
    sheet.show()
}


fun Context.showBoardListSelectorOptions(
    lists: List<BoardList>,
    withCount: Boolean = false, allowRemove: Boolean = true, selectedId: String? = null,
    onCreateList: (() -> Unit)? = null, onSelected: (list: BoardList?) -> Unit
) {
    // This overload only fixes fullHeight to false and forwards every other argument.
    showBoardListSelectorOptions(
        fullHeight = false,
        lists = lists,
        withCount = withCount,
        allowRemove = allowRemove,
        selectedId = selectedId,
        onCreateList = onCreateList,
        onSelected = onSelected
    )
}


fun Context.showBoardListSelectorOptions(
    fullHeight: Boolean, lists: List<BoardList>, withCount: Boolean = false,
    allowRemove: Boolean = true,
    selectedId: String? = null,
    onCreateList: (() -> Unit)? = null,
    onSelected: (list: BoardList?) -> Unit
) {
    val title = getString(R.string.board_generic_select_list)
    // Visible lists are sorted by title. Each option id is the hash of the list id, which the
    // click handler uses later to find the list again.
    val items = lists.filter { !it.archived }.sortedBy { it.title }.map {
        val name = if (withCount) it.nameWithCount() else it.title
        val color = it.colorValue ?: 0
        OptionsBottomSheet.Option(
            id = it.id.hashCode(),
            name = name,
            drawable = R.drawable.secondary_text_color_circle_12dp,
            drawableTint = color
        )
    }.let {
        // The "remove" option goes first whenever a selection exists, even if allowRemove is
        // false. For example, selectedId = "a" with allowRemove = false still shows it.
        if (selectedId != null || allowRemove) {
            it.insert(
                OptionsBottomSheet.Option(
                    id = -1,
                    name = getString(R.string.cta_remove),
                    drawable = R.drawable.ic_menu_close_theme_24dp
                ), 0
            )
        } else {
            it
        }
    }.let { currentList ->
        when (onCreateList) {
            // With no onCreateList, no "create" option is added, and id 0 can then only come from
            // a list hash.
            null -> currentList
            else -> currentList.insertOrAppend(
                OptionsBottomSheet.Option(
                    id = 0,
                    name = getString(R.string.board_generic_create_list),
                    drawable = R.drawable.ic_add_black_24dp
                )
            )
        }
    }

    // fullHeight decides between a top sheet and a bottom sheet. selectedId is hashed the same way
    // as the option ids so that the selected option can be matched.
    OptionsBottomSheet.showRecyclerSheet(
        context = this,
        showAsTopSheet = fullHeight,
        headerText = title,
        options = items, selectedId = selectedId?.hashCode()
    ) {
        if (it.id == -1) {
            onSelected(null)
        } else if (it.id == 0) {
            onCreateList?.invoke()
        } else {
            // Searches the unfiltered lists for the first one whose id hash equals the option id.
            // If none matches, nothing is called.
            lists.firstOrNull { list ->
                list.id.hashCode() == it.id
            }?.let { list ->
                onSelected(list)
            }
        }
    }
}

fun Context.showBoardSettings() {
    val topSheet = TopSheetFactory.createTopSheet(
        context = this,
        resId = R.layout.board_settings_sheet_layout
    )
    // If the checkbox is missing, the sheet is still shown, just without it.
    topSheet.findViewById<CheckBox>(R.id.all_projects_config)?.apply {
        isChecked = SettingsPreferences.settings.isBoardConfigAllPageDefault()
        setOnClickListener {
            // CheckBox toggles before its click listener runs, so isChecked here is already the
            // new value that gets saved.
            SettingsPreferences.settings.setBoardConfigAllPageDefault(isChecked)
        }
    }
    topSheet.show()
}
