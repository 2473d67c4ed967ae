/*
 * Shows an onboarding bottom sheet built from an OnboardingInfoBottomSheetContent, with a header,
 * body text, an optional image and two buttons. Each view is looked up by id and skipped if it is
 * absent. The button listeners dismiss the sheet first and then report true for positive or false
 * for negative through onCta. The sheet is shown only after all binding is done.
 */
package com.galnezo.reminderlist.widgets.infosheet

import android.content.Context
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import app.theme.show
import app.theme.toString
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.util.asNumber
import com.galnezo.reminderlist.widgets.BottomSheetFactory
import com.galnezo.reminderlist.widgets.TextBinder

object OnboardingInfoBottomSheet {

    fun show(
        context: Context,
        content: OnboardingInfoBottomSheetContent,
        onCta: (Boolean) -> Unit,
    ) {
        val view = BottomSheetFactory.create(context, R.layout.onboarding_info_bottomsheet)

        view.findViewById<TextView>(R.id.info_header)?.let {
            TextBinder.bindText(it, content.header.toString(context))
        }

        view.findViewById<TextView>(R.id.info_content)?.let {
            TextBinder.bindText(it, content.info.toString(context))
        }

        // The image view is visible only when asNumber yields a value, and that value, as an Int,
        // is set as the image resource.
        view.findViewById<ImageView>(R.id.info_image)?.let { imageView ->
            imageView.show(content.image?.asNumber() != null)
            content.image.asNumber()?.let { imageView.setImageResource(it.toInt()) }
        }

        view.findViewById<Button>(R.id.positive_cta)?.let {
            TextBinder.bindText(it, content.positiveCta.toString(context))
            it.setOnClickListener {
                view.dismiss()
                onCta.invoke(true)
            }
        }

        view.findViewById<Button>(R.id.negative_cta)?.let {
            TextBinder.bindText(it, content.negativeCta.toString(context))
            it.setOnClickListener {
                view.dismiss()
                onCta.invoke(false)
            }
        }
        view.show()
    }
}
