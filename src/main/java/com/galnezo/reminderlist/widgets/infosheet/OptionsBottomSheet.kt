/*
 * Builds option-picker dialogs that show a header and a list of named options, highlight the
 * selected option in the secondary color with a trailing check icon, and report the option a user
 * taps. One path inflates rows directly into a LinearLayout inside a bottom or top sheet. Another
 * path feeds the same row layout to a RecyclerView through BinderAdapter. Both paths use
 * createTintedIcon to tint each option's icon. ConfirmableOptionsSheet keeps a pending choice
 * across taps, restyles every row on each tap, and reports the choice only when its confirm button
 * is pressed.
 */
package com.galnezo.reminderlist.widgets.infosheet

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.theme.ColorResolver
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.core.recycler.BinderAdapter
import com.galnezo.reminderlist.core.recycler.ItemBinderFactory
import com.galnezo.reminderlist.widgets.BottomSheetFactory
import com.galnezo.reminderlist.widgets.ViewBinder
import com.galnezo.reminderlist.widgets.topsheet.TopSheetDialog
import com.galnezo.reminderlist.widgets.topsheet.TopSheetFactory

object OptionsBottomSheet {

    /**
     * id is what selectedId is matched against. drawable is a drawable resource id for the row's
     * start icon. drawableTint is a color value that overrides the default icon tint.
     */
    data class Option(
        val id: Int,
        val name: String,
        val drawable: Int? = null,
        val drawableTint: Int? = null,
    )

    /**
     * Whichever branch runs, the returned dialog is already showing, so the caller can only
     * dismiss it or keep a reference to it.
     */
    fun showDialog(
        context: Context,
        showAsTopSheet: Boolean,
        headerText: String,
        options: List<Option>,
        selectedId: Int? = null,
        onSelected: (Option) -> Unit
    ): AppCompatDialog {
        return if (showAsTopSheet) {
            createTopSheet(context, headerText, options, selectedId, onSelected)
        } else {
            createBottomSheet(context, headerText, options, selectedId, onSelected)
        }
    }

    fun createBottomSheet(
        context: Context,
        headerText: String,
        options: List<Option>,
        selectedId: Int? = null,
        onSelected: (Option) -> Unit
    ): BottomSheetDialog {
        val dialog = BottomSheetFactory.create(context, R.layout.common_options_selector_bottom_sheet_content)
        // Rows are added before show(), so the sheet appears with its full list.
        populateOptions(dialog, context, headerText, options, selectedId, onSelected)
        dialog.show()
        return dialog
    }

    fun createTopSheet(
        context: Context,
        headerText: String,
        options: List<Option>,
        selectedId: Int? = null,
        onSelected: (Option) -> Unit
    ): TopSheetDialog {
        val topSheet = TopSheetFactory.createTopSheet(context, R.layout.common_options_selector_bottom_sheet_content)
        populateOptions(topSheet, context, headerText, options, selectedId, onSelected)
        topSheet.show()
        return topSheet
    }

    /**
     * If the layout has no options_container view, only the header is set and the dialog opens
     * with no rows.
     */
    private fun populateOptions(
        dialog: AppCompatDialog,
        context: Context,
        headerText: String,
        options: List<Option>,
        selectedId: Int?,
        onSelected: (Option) -> Unit
    ) {
        val inflater = LayoutInflater.from(context)
        val normalTextColor = ColorResolver.resolveColor(context, R.attr.primaryTextColor)
        val selectedColor = ColorResolver.resolveColor(context, R.attr.colorSecondary)
        val checkIcon = ContextCompat.getDrawable(context, R.drawable.ic_done_single_white_18dp)?.apply {
            setTint(selectedColor)
        }

        ViewBinder.setText(dialog, R.id.options_header, headerText)
        val optionsContainer = dialog.findViewById<LinearLayout>(R.id.options_container)
        optionsContainer?.let { container ->
            options.forEach { option ->
                val row = inflater.inflate(R.layout.common_bottomsheet_option_item_layout, container, false) as TextView
                container.addView(row)
                row.text = option.name
                // A null selectedId highlights no row. If several options share the selected id,
                // every one of them is highlighted.
                val isSelected = selectedId != null && option.id == selectedId
                row.setTextColor(if (isSelected) selectedColor else normalTextColor)
                val optionIcon = createTintedIcon(option, context, selectedId)
                // The relative variant puts the option icon at the start and the check at the end,
                // so the two swap sides in right-to-left layouts.
                row.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    optionIcon,
                    null,
                    if (isSelected) checkIcon else null,
                    null
                )
                // The dialog is dismissed before the callback runs, and the callback receives the
                // exact Option object from the list.
                row.setOnClickListener {
                    dialog.dismiss()
                    onSelected(option)
                }
            }
        }

    }

    /**
     * Always shows a bottom sheet in the RecyclerView form and returns nothing, so the caller has
     * no handle on the dialog.
     */
    fun showBottomSheet(
        context: Context,
        headerText: String,
        options: List<Option>,
        selectedId: Int? = null,
        onSelected: (Option) -> Unit
    ) {
        showRecyclerSheet(context, false, headerText, options, selectedId, onSelected)
    }

    fun showRecyclerSheet(
        context: Context,
        showAsTopSheet: Boolean,
        headerText: String,
        options: List<Option>,
        selectedId: Int? = null,
        onSelected: (Option) -> Unit
    ) {
        val normalTextColor = ColorResolver.resolveColor(context, R.attr.primaryTextColor)
        val selectedColor = ColorResolver.resolveColor(context, R.attr.colorSecondary)
        val checkIcon = ContextCompat.getDrawable(context, R.drawable.ic_done_single_white_18dp)?.apply {
            setTint(selectedColor)
        }

        val dialog = BottomSheetFactory.createSheet(
            context,
            R.layout.common_options_selector_bottom_sheet_with_recyclerview_content,
            showAsTopSheet
        )

        ViewBinder.setText(dialog, R.id.options_header, headerText)
        val rv = dialog.findViewById<RecyclerView>(R.id.options_container)
        rv?.let {
            // reverseLayout follows showAsTopSheet, so in a top sheet the first option is laid out
            // at the bottom of the list.
            it.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, showAsTopSheet)
            val adapter = BinderAdapter(
                ItemBinderFactory.createBindOnly(
                    R.layout.common_bottomsheet_option_item_layout,
                    Option::class
                ) { view, items, position ->
                    val opt = items[position] as OptionsBottomSheet.Option
                    val row = view as TextView
                    row.text = opt.name
                    val isSelected = selectedId != null && opt.id == selectedId
                    row.setTextColor(if (isSelected) selectedColor else normalTextColor)
                    val optionIcon = createTintedIcon(opt, context, selectedId)
                    row.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        optionIcon,
                        null,
                        if (isSelected) checkIcon else null,
                        null
                    )
                    // The listener is replaced on every bind, so a recycled row always reports the
                    // option it currently shows.
                    row.setOnClickListener {
                        dialog.dismiss()
                        onSelected(opt)
                    }
                }
            )
            adapter.setItems(options)
            it.adapter = adapter
        }

        dialog.show()
    }

    /**
     * Returns null when the option has no drawable or the resource does not resolve. An explicit
     * drawableTint always wins; otherwise the icon is tinted colorSecondary when selected and
     * primaryTextColor when not. For example, option id 3 with selectedId 3 and no drawableTint
     * gets colorSecondary.
     */
    private fun createTintedIcon(
        option: Option,
        context: Context,
        selectedId: Int?
    ): Drawable? {
        return option.drawable?.let { iconRes ->
            val drawable = ContextCompat.getDrawable(context, iconRes)
            drawable?.apply {
                val defaultTintAttr = if (selectedId != null && option.id == selectedId) {
                    R.attr.colorSecondary
                } else {
                    R.attr.primaryTextColor
                }
                val fallbackTint = option.drawableTint ?: ColorResolver.resolveColor(context, defaultTintAttr)
                setTint(fallbackTint)
            }
        }
    }

    // Options sheet that keeps the selection until the confirm button is pressed.
    class ConfirmableOptionsSheet(
        private val context: Context,
        private val onSelected: (Option) -> Unit,
        private val onConfirmed: (Option?) -> Unit
    ) {
        /**
         * This is the pending choice. It starts as the option matching selectedId in show() and
         * changes on each row tap.
         */
        private var selectedOption: Option? = null
        private val inflater = LayoutInflater.from(context)
        private val primaryTextColor = ColorResolver.resolveColor(context, R.attr.primaryTextColor)
        private val secondaryTextColor = ColorResolver.resolveColor(context, R.attr.colorSecondary)
        private val checkIcon = ContextCompat.getDrawable(context, R.drawable.ic_done_single_white_18dp)?.apply {
            setTint(secondaryTextColor)
        }
        /**
         * Both maps are keyed by option id and rebuilt in every show(). With duplicate ids, the
         * later option replaces the earlier entry, so only the last such row is restyled.
         */
        private val optionViews = hashMapOf<Int, TextView>()
        private val optionsById = hashMapOf<Int, Option>()

        fun show(
            headerText: String,
            options: List<Option>,
            selectedId: Int?
        ) {
            // Clearing first stops a second show() on the same instance from restyling rows that
            // belong to an earlier dialog.
            optionViews.clear()
            optionsById.clear()
            options.forEach { optionsById[it.id] = it }
            // A null or unmatched selectedId leaves nothing chosen, so no row starts checked.
            selectedOption = options.firstOrNull { it.id == selectedId }

            val dialog = BottomSheetFactory.create(context, R.layout.common_options_selector_bottom_sheet_content)
            ViewBinder.setText(dialog, R.id.options_header, headerText)
            val container = dialog.findViewById<LinearLayout>(R.id.options_container)

            container?.let { parent ->
                options.forEach { option ->
                    val row = inflater.inflate(R.layout.common_bottomsheet_option_item_layout, parent, false) as TextView
                    parent.addView(row)
                    row.text = option.name
                    optionViews[option.id] = row
                    // A tap does not close the dialog. onSelected fires on every tap, even a
                    // repeat of the same row, before the styles update.
                    row.setOnClickListener {
                        onSelected(option)
                        selectedOption = option
                        applyOptionStyles()
                    }
                }
            }

            // onConfirmed may receive null if nothing was preselected and no row was tapped.
            ViewBinder.setOnClick(dialog, R.id.confirm_cta) {
                onConfirmed(selectedOption)
                dialog.dismiss()
            }
            // This runs after all rows are registered, so a preselected option already shows
            // checked when the dialog opens.
            applyOptionStyles()
            dialog.show()
        }

        /**
         * Every row is restyled rather than only the tapped one, which is what clears the check
         * and secondary color from the previously chosen row.
         */
        private fun applyOptionStyles() {
            val chosen = selectedOption
            optionViews.forEach { (id, view) ->
                val option = optionsById[id]
                // The option is null only for a view id missing from optionsById, in which case
                // the row gets no start icon.
                val icon = option?.let { createTintedIcon(it, context, chosen?.id) }
                val isChosen = chosen != null && id == chosen.id
                view.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    icon,
                    null,
                    if (isChosen) checkIcon else null,
                    null
                )
                view.setTextColor(if (isChosen) secondaryTextColor else primaryTextColor)
            }
        }
    }
}
