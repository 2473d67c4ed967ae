/*
 * Shows a bottom sheet with a header, bullet-styled text items and two buttons, and reports which
 * button was pressed. showResolved turns SnackbarMessage values into strings with the context and
 * passes them to show. On every call, show builds a new sheet from BottomSheetFactory, binds the
 * header and both button labels, adds one TextView per content string through addInfoItem, and
 * then shows the sheet.
 */
package com.galnezo.reminderlist.widgets.infosheet

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.view.LayoutInflater
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import app.theme.SnackbarMessage
import app.theme.dpToPx
import app.theme.resolveColor
import app.theme.toString
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.widgets.BottomSheetFactory
import com.galnezo.reminderlist.widgets.BulletSpan
import com.galnezo.reminderlist.widgets.ViewBinder

class InfoBottomSheetWithCtas(
    private val context: Context,
    private val ctaCallback: (Boolean) -> Unit,
) {

    private val horizontalPadding = context.dpToPx(16)
    private val verticalPadding = context.dpToPx(4)
    private val accentColor = context.resolveColor(R.attr.colorSecondary)
    private val inflater = LayoutInflater.from(context)

    private fun addInfoItem(container: LinearLayout, content: String) {
        // The item is inflated against the container only for its layout params and is attached
        // later by addView. The cast fails if the item layout's root is not a TextView.
        val item: TextView = inflater.inflate(R.layout.basic_info_bottomsheet_item_layout,
            container, false) as TextView

        SpannableString(content)
            .let {
                it.setSpan(
                    BulletSpan(verticalPadding = verticalPadding, horizontalPadding = horizontalPadding, color = accentColor),
                    0,
                    it.length,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                item.text = it
            }

        container.addView(item)
    }

    /**
     * Every message is resolved with the context first, so the string-based show below does all of
     * the view work.
     */
    fun showResolved(
        header: SnackbarMessage,
        content: List<SnackbarMessage>,
        positiveCta: SnackbarMessage,
        negativeCta: SnackbarMessage
    ) {
        show(
            header = header.toString(context),
            content = content.map { it.toString(context) },
            positiveCta = positiveCta.toString(context),
            negativeCta = negativeCta.toString(context)
        )
    }

    fun show(header: String, content: List<String>, positiveCta: String, negativeCta: String) {
        with(BottomSheetFactory.create(context, R.layout.basic_info_bottomsheet_with_2ctas)) {
            ViewBinder.setText(this, R.id.info_header, header)
            findViewById<Button>(R.id.positive_cta)?.let {
                it.text = positiveCta
                it.setOnClickListener {
                    // The positive button reports true and the negative button reports false.
                    // These two listeners are the only callers of ctaCallback here, and each runs
                    // it before dismissing the sheet.
                    ctaCallback.invoke(true)
                    dismiss()
                }
            }
            findViewById<Button>(R.id.negative_cta)?.let {
                it.text = negativeCta
                it.setOnClickListener {
                    ctaCallback.invoke(false)
                    dismiss()
                }
            }
            findViewById<LinearLayout>(R.id.info_container)?.run {
                content.forEach {
                    addInfoItem(this, it)
                }
                // Here show() resolves to the sheet from the with receiver, because this class's
                // own show needs four arguments.
                show()
            }
    }
}
}
