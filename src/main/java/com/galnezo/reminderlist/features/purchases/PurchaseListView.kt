/*
 * Draws the subscription screen from each AppPurchaseState. render builds a list of banners plus
 * either entitlement rows or plan rows, and hands it to a BinderAdapter that binds
 * SubscriptionItem and PremiumItem rows. The chosen plan id lives in selectedId: render sets it
 * once, and tapping a plan row changes it. updateTexts reads selectedId with the last rendered
 * state to refresh the info texts and row highlights. The bottom button starts a purchase with
 * that id.
 */
package com.galnezo.reminderlist.features.purchases

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.theme.fromResource
import app.theme.resolveColor
import app.theme.show
import app.theme.toDisplayString
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.core.UiActions.UiAction
import com.galnezo.reminderlist.core.recycler.BinderAdapter
import com.galnezo.reminderlist.core.recycler.ItemBinderFactory
import com.galnezo.reminderlist.data.settings.AppSettings
import com.galnezo.reminderlist.features.purchases.widgets.FreeQuotaContent
import com.galnezo.reminderlist.features.purchases.widgets.PurchaseBannerFactory

internal class PurchaseListView(
    private val context: Context,
    private val rootView: ViewGroup,
    dispatch: (UiAction) -> Unit,
    private val startPurchase: (String) -> Unit,
) {

  private val recyclerView = rootView.findViewById<RecyclerView>(R.id.subs_recyclerview)
  /**
   * Read for free-trial status and days left when there are no entitlement rows.
   */
  private val billingHelper = AppSettings(context)

  private val bottomComponent: View = rootView.findViewById(R.id.sub_bottom_component)
  private val ctaButton: Button = rootView.findViewById(R.id.sub_cta)
  private val infoText: TextView = rootView.findViewById(R.id.sub_info)
  private val infoText2: TextView = rootView.findViewById(R.id.sub_info2)
  private val infoText3: TextView = rootView.findViewById(R.id.sub_info3)


  /**
   * Plan id that is highlighted and passed to startPurchase by the bottom button. It stays null
   * until a render picks one, and later renders never replace it.
   */
  private var selectedId: String? = null
  /**
   * Last state given to render; updateTexts does nothing until it is set.
   */
  private var state: AppPurchaseState? = null

  private val adapter = BinderAdapter(
      ItemBinderFactory.createBindOnly(R.layout.purchase_subscription_list_item_layout, SubscriptionItem::class) { view, items, position ->
        bindSubscription(view, items[position] as SubscriptionItem)
      },
      ItemBinderFactory.createBindOnly(R.layout.purchase_subscription_list_entitlement_item_layout, PremiumItem::class) { view, items, position ->
        bindPremium(view, items[position] as PremiumItem)
      },
      PurchaseBannerFactory.createBannerItem(dispatch)
  )


  init {
    recyclerView.layoutManager = LinearLayoutManager(context)
    recyclerView.adapter = adapter
    // Does nothing while no plan is selected.
    ctaButton.setOnClickListener {
      selectedId?.let(startPurchase)
    }
  }

  fun render(state: AppPurchaseState) {
    this.state = state
    // Other product modes hide the whole view and leave the list and selection untouched.
    if (state.mode != ProductType.SUBS) {
      rootView.show(false)
      return
    }
    // Hidden on error or when the current list is empty, yet the list below is still rebuilt.
    rootView.show(!state.error && !state.isCurrentListEmpty())
    val items = mutableListOf<Any>()
    items.addAll(state.banners)
    // Owners see their entitlement rows instead of plans. The trial banner and plan rows appear
    // only when there are no entitlement rows.
    if (state.subsPremiumItems.isNotEmpty()) {
      items.addAll(state.subsPremiumItems)
    } else {
      if (billingHelper.isFreeTrialActive()) {
        val type = FreeQuotaContent.create(
            context,
            billingHelper.getDaysLeftInTrial() ?: 0
        )
        items.add(
            AddOnBanner(
                type.message,
                R.string.free_trial_cancellation_info.fromResource(),
                0
            )
        )
      }
      items.addAll(state.subs)
    }
    adapter.setItems(items)
    // If no recurring plan exists, the result stays null and a later render tries again.
    if (selectedId == null) {
      // Preselect the yearly plan if offered, otherwise the first recurring plan
      selectedId = if (state.subs.none { it.id == "sub_yearly" }) {
        state.subs.firstOrNull { !it.isOneTime }?.id
      } else {
        "sub_yearly"
      }
    }
    // Shown only to non-owners with a non-blank selection.
    bottomComponent.show(state.subsPremiumItems.isEmpty() && selectedId?.isNotBlank() == true)
    updateTexts()
  }


  private fun bindPremium(view: View, item: PremiumItem) {
    val name = view.findViewById<TextView>(R.id.sub_period)
    name.text = item.title.toDisplayString(context)
    view.findViewById<TextView>(R.id.final_price).text = item.subTitle.toDisplayString(context)
  }

  /**
   * Tapping a row moves the selection to it, and updateTexts refreshes the texts and highlights.
   */
  private fun bindSubscription(view: View, item: SubscriptionItem) {
    view.findViewById<TextView>(R.id.title).text = item.title.toDisplayString(context)
    val finalPriceView = view.findViewById<TextView>(R.id.final_price)
    finalPriceView.text = item.price
    val subs = view.findViewById<TextView>(R.id.sub_price)
    subs.text = item.subPrice(context)
    val highlight = view.findViewById<View>(R.id.highlight_view)
    // Reflects selectedId at bind time, which is why updateTexts rebinds every row.
    highlight.show(selectedId == item.id)
    val button = view.findViewById<Button>(R.id.buy_cta)
    button.text = item.price
    button.show(false)
    button.setOnClickListener {
      startPurchase(item.id)
    }
    val description = view.findViewById<TextView>(R.id.status_info)
    if (item.isFreeTrialEligible) {
      description.text = description.context.getString(
          com.galnezo.reminderlist.R.string.subs_free_trial,
          item.freeTrialDays
      )
      description.setTextColor(description.resolveColor(com.galnezo.reminderlist.R.attr.colorSecondary))
      description.show(true)
    } else {
      description.show(false)
    }
    view.setOnClickListener {
      selectedId = item.id
      updateTexts()
    }
  }


  private fun updateTexts() {
    val state = this.state ?: return
    // Leaves everything unchanged when the selection matches no plan in the last state, for
    // example while selectedId is null.
    val item = state.subs.firstOrNull { it.id == selectedId } ?: return
    // Rebinds all rows so only the newly selected row keeps its highlight.
    adapter.notifyDataSetChanged()
    if (item.isOneTime) {
      infoText.setText(R.string.subs_lifetime_info)
      infoText3.setText("")
    } else {
      val description = buildString {
        // Ids other than sub_monthly and sub_yearly get no period text, leaving just a leading
        // space before the cancel-anytime line.
        append(
            when (item.id) {
              "sub_monthly" -> context.getString(com.galnezo.reminderlist.R.string.subs_monthly_info)
              "sub_yearly" -> context.getString(com.galnezo.reminderlist.R.string.subs_yearly_info)
              else -> ""
            }
        )
        append(" ")
        append(context.getString(com.galnezo.reminderlist.R.string.subs_recurring_cancel_anytime))
      }
      infoText.text = description
      infoText3.setText(R.string.subs_terms_info_2)
    }
    infoText2.setText(R.string.subs_terms_info)
    // Repeats render's rule so a tap also updates the button's visibility.
    bottomComponent.show(state.subsPremiumItems.isEmpty() && selectedId?.isNotBlank() == true)
  }


}
