/*
 * Shows a bottom sheet with a header, bullet-styled text items and an optional single action
 * button. Each show call builds a new sheet from BottomSheetFactory, binds the header and button,
 * adds one inflated TextView per content entry through addInfoItem, then shows the sheet.
 */
package com.galnezo.reminderlist.widgets.infosheet

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.view.LayoutInflater
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import app.theme.dpToPx
import app.theme.resolveColor
import app.theme.show
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.widgets.BottomSheetFactory
import com.galnezo.reminderlist.widgets.BulletSpan
import com.galnezo.reminderlist.widgets.ViewBinder

class InfoBottomSheet(
    private val context: Context,
    private val cancelableOnTouchOutside: Boolean,
    private val ctaCallback: () -> Unit,
) {


    private val horizontalPadding = context.dpToPx(16)
    private val verticalPadding = context.dpToPx(4)
    private val accentColor = context.resolveColor(R.attr.colorSecondary)
    private val inflater = LayoutInflater.from(context)

    private fun addInfoItem(container: LinearLayout, content: CharSequence) {
        // The container is passed only so the item gets its layout params; addView below attaches
        // it. The cast throws if the item layout's root is not a TextView.
        val item: TextView = inflater.inflate(R.layout.basic_info_bottomsheet_item_layout,
            container, false) as TextView

        SpannableString(content)
            .let {
                // One span covers the whole text, so each entry gets exactly one bullet.
                it.setSpan(
                    BulletSpan(
                        verticalPadding = verticalPadding,
                        horizontalPadding = horizontalPadding,
                        color = accentColor),
                    0,
                    it.length,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                item.text = it
            }

        container.addView(item)
    }

    fun show(header: String, content: List<CharSequence>, cta: String?) {
        with(BottomSheetFactory.create(context, R.layout.basic_info_bottomsheet)) {
            ViewBinder.setText(this, R.id.info_header, header)
            findViewById<Button>(R.id.info_cta)?.let {
                // A null or blank cta hides the button, and a null cta also gets an empty label.
                it.show(!cta.isNullOrBlank())
                it.text = cta ?: ""
                it.setOnClickListener {
                    ctaCallback.invoke()
                    // The callback runs before the sheet is dismissed.
                    dismiss()
                }
            }
            setCanceledOnTouchOutside(cancelableOnTouchOutside)
            findViewById<LinearLayout>(R.id.info_container)?.run {
                content.forEach {
                    addInfoItem(this, it)
                }
                // This is qualified with this@with so the sheet's show is called, not a show
                // resolved against the LinearLayout receiver that run introduces.
                this@with.show()
            }
    }
}
}
