/*
 * Builds the list binder for AddOnBanner rows. A row has an optional icon, title, content text and
 * call-to-action button, and each part is hidden when it has nothing to show. A 16 dp bottom
 * padding goes on whichever text block ends the row. Tapping the button passes the item's
 * ctaAction to the supplied dispatch function.
 */
package com.galnezo.reminderlist.features.purchases.widgets

import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import app.theme.DimensHelper
import app.theme.findView
import app.theme.show
import app.theme.toDisplayString
import app.theme.updatePaddingBottom
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.core.UiActions.UiAction
import com.galnezo.reminderlist.core.recycler.ItemBinder
import com.galnezo.reminderlist.core.recycler.ItemBinderFactory
import com.galnezo.reminderlist.features.purchases.AddOnBanner

object PurchaseBannerFactory {
    internal fun createBannerItem(dispatch: (UiAction) -> Unit): ItemBinder = ItemBinderFactory.createBindOnly(
        layoutRes = R.layout.purchase_list_banner_with_action_item_layout,
        itemType = AddOnBanner::class
    ) { view, items, position ->
        val item = items[position] as AddOnBanner

        val icon = view.findView<ImageView>(R.id.icon)
        val title = view.findView<TextView>(R.id.title)
        val content = view.findView<TextView>(R.id.content)
        val cta = view.findView<Button>(R.id.cta)

        icon.run {
            // An icon id of 0 means no icon: the image is left unset and the view is hidden.
            if (item.icon != 0) {
                setImageResource(item.icon)
            }

            show(item.icon != 0)
        }

        val titleStr = item.title.toDisplayString(view.context)
        val contentStr = item.content.toDisplayString(view.context)

        val hasContent = !contentStr.isBlank()
        val ctaStr = item.cta?.toDisplayString(view.context) ?: ""
        // The button appears only when its text is non-blank and an action exists. Text alone is
        // not enough.
        val hasCta = !ctaStr.isBlank() && item.ctaAction != null

        title.run {
            show(!titleStr.isBlank())
            text = titleStr

            // Padding example: a title alone gets 16 dp. A title with content gets 0 on the title
            // and 16 dp on the content. With a button, both get 0.
            val titlePadding = if(hasCta || hasContent) {
                0
            } else {
                DimensHelper.dpToPx(title, 16)
            }

            updatePaddingBottom(titlePadding)
        }

        content.run {
            show(hasContent)
            text = contentStr

            val bottomPadding = if(hasCta) {
                0
            } else {
                DimensHelper.dpToPx(content, 16)
            }

            updatePaddingBottom(bottomPadding)
        }

        cta.run {
            this.text = ctaStr
            show(hasCta)
            // The listener is set on every bind, so a reused view dispatches the current item's
            // action. With no action, the button is hidden and the tap does nothing.
            setOnClickListener {
                item.ctaAction?.let(dispatch)
            }
        }
    }
}
