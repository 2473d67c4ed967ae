/*
 * Shows a bottom-sheet dialog listing suggestions, with one inflated TextView per item appended to
 * the same container. Before the items, it may reveal a free-quota message whose tap opens the
 * reminders add-on screen. Every tap, on the message or on a suggestion, runs its action and then
 * dismisses the sheet.
 */
package com.galnezo.reminderlist.features.note.suggestions

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.TextView
import app.router.Screen
import app.theme.dpToPx
import app.theme.find
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.features.purchases.AddOnDialog
import com.galnezo.reminderlist.features.purchases.FreeTrialController
import com.galnezo.reminderlist.features.purchases.PurchaseScreenFactory
import com.galnezo.reminderlist.features.purchases.widgets.FreeQuotaContent
import com.galnezo.reminderlist.features.purchases.widgets.FreeQuotaMessageComponent
import com.galnezo.reminderlist.widgets.TextBinder

class SuggestionsSheet(
  private val context: Context,
  private val goTo: (Screen<*>) -> Unit
) {

  private fun createItemView(parent: ViewGroup): TextView {
    // Inflating with attachToRoot false still applies the parent's layout params; the view is then
    // added by hand at the end of the container.
    val view = LayoutInflater.from(context).inflate(
      R.layout.reminder_suggestion_bottomsheet_item_layout,
      parent,
      false
    ) as TextView
    parent.addView(view)
    return view
  }

  fun show(items: List<SuggestionItem>, freemiumMessageHelper: FreeTrialController) {
    // No parent is given, since setContentView supplies the layout params below.
    @SuppressLint("InflateParams")
    val rootView = LayoutInflater.from(context).inflate(
      R.layout.note_reminder_suggestions_bottomsheet,
      null
    )

    val modal = BottomSheetDialog(context, R.style.BottomSheetDialogTheme)
    modal.setContentView(
      rootView,
      ViewGroup.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT
      )
    )
    modal.setCanceledOnTouchOutside(true)

    val itemsContainer = rootView.findViewById<ViewGroup>(R.id.container)

    // The message needs both the quota flag and a non-null days-left count; otherwise the stub
    // stays uninflated.
    if(freemiumMessageHelper.shouldShowFreeQuota()) {
      val daysLeft = freemiumMessageHelper.getDaysLeftInTrial()
      if(daysLeft != null) {
        val viewStub = itemsContainer.find<ViewStub>(R.id.free_quota_stub)
        val freeQuotaView = viewStub.inflate() as FreeQuotaMessageComponent
        freeQuotaView.bind(
          FreeQuotaContent.create(context, daysLeft, 15)
        ) {
          goTo(
            PurchaseScreenFactory.createAddOnScreen(AddOnDialog.REMINDERS)
          )
          modal.dismiss()
        }
      }
    }

    for(suggestion in items) {
      val view = createItemView(itemsContainer)
      view.text = suggestion.text

      if(suggestion.iconRes != null) {
        // Places the icon at the start edge, with 20dp of padding between it and the text.
        view.setCompoundDrawablesRelativeWithIntrinsicBounds(
          suggestion.iconRes, 0, 0, 0
        )
        TextBinder.setDrawablePadding(
          view, view.dpToPx(20)
        )
      }

      view.setOnClickListener {
        // The suggestion's callback runs first, then the sheet closes.
        suggestion.callback()
        modal.dismiss()
      }
    }

    modal.show()
  }
}
