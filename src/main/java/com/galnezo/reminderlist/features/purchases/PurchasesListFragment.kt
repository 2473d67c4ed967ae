/*
 * Shows the premium purchases screen: a recycler list of banners, an optional bundle and add-on
 * items for in-app products, plus a separate subscriptions component, all drawn from the
 * AppPurchaseState emitted by PurchaseViewModel. onViewCreated wires the views, the adapter and a
 * BillingClient, then dispatches Initialize; state updates come back through render, and
 * PurchaseAction events either launch the billing flow or dismiss the screen. launchBillingFlow
 * records the product id in pendingProductId so that onPurchase, the BillingClient listener, can
 * track the outcome, clear the id and dispatch Reload. The billing client is ended in onDestroy,
 * while the loading dialog is detached in onDestroyView.
 */
package com.galnezo.reminderlist.features.purchases

import android.content.Context
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import app.theme.pulse
import app.theme.ColorResolver
import app.theme.findView
import app.theme.fromResource
import app.theme.show
import app.theme.toDisplayString
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.analytics.Events
import com.galnezo.reminderlist.analytics.track
import com.galnezo.reminderlist.core.AnalyticsParams
import com.galnezo.reminderlist.core.BaseFragment
import com.galnezo.reminderlist.core.BaseViewModel
import com.galnezo.reminderlist.core.ResultBus
import com.galnezo.reminderlist.core.recycler.BinderAdapter
import com.galnezo.reminderlist.core.recycler.ItemBinderFactory
import com.galnezo.reminderlist.features.purchases.widgets.PurchaseBannerFactory
import com.galnezo.reminderlist.util.showSnackbar
import com.galnezo.reminderlist.widgets.menu.ToolbarItem
import com.galnezo.reminderlist.widgets.menu.Toolbar2
import com.galnezo.reminderlist.widgets.presenter.LoadingDialogPresenter

class PurchasesListFragment : BaseFragment() {
    private lateinit var recyclerView: RecyclerView
    private lateinit var progressBar: ProgressBar
    private lateinit var errorView: View
    private lateinit var adapter: BinderAdapter

    private lateinit var billingClient: BillingClient
    private lateinit var viewModel: BaseViewModel<AppPurchaseState>
    private lateinit var processingDialog: LoadingDialogPresenter
    private lateinit var subscriptionComponent: PurchaseListView
    private var secondaryColor: Int = 0
    /**
     * Product id of the billing flow in progress. It is set by launchBillingFlow and cleared by
     * onPurchase after the outcome is tracked, so a billing result that arrives with no flow
     * started tracks no event.
     */
    private var pendingProductId: String? = null

    override fun screenName(): String {
        return "purchase list"
    }

    override fun getTitle(context: Context): String? {
        return context.getString(R.string.generic_premium)
    }

    override fun toolbarItems(): List<ToolbarItem> {
        return listOf(ToolbarItem.reload())
    }

    override fun onOptionSelected(optionId: String, anchorView: View) {
        // Only the reload item is handled; any other option id is ignored.
        if ("reload" == optionId) {
            // Pulse the reload button before dispatching the reload
            anchorView.pulse(2, 500L)
            viewModel.dispatch(PurchaseEvent.Reload)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        secondaryColor = ColorResolver.resolveColor(requireContext(), R.attr.colorSecondary)
        recyclerView = view.findViewById(R.id.inapp_recyclerview)
        progressBar = view.findViewById(R.id.progress_bar)
        errorView = view.findViewById(R.id.error_view)

        // These lambdas read viewModel only when they are invoked, which happens after it is
        // assigned further down in this method.
        subscriptionComponent = PurchaseListView(
            requireContext(),
            view.findViewById(R.id.subs_component),
            startPurchase = { viewModel.dispatch(PurchaseEvent.StartPurchase(it)) },
            dispatch = { viewModel.dispatch(it) },
        )

        Toolbar2.FragmentBinder.bind(this)
            ?.apply { setMenuItems(toolbarItems()); setOnMenuItemClick { item, anchor -> onOptionSelected(item.key, anchor) } }

        processingDialog = LoadingDialogPresenter()

        // There are three binders, keyed by item class: AddOnItem rows, SectionHeader text rows
        // and banners. The lists built by renderList hold only these types.
        adapter = BinderAdapter(
            listOf(
                ItemBinderFactory.createBindOnly(
                    R.layout.purchase_list_item_layout,
                    AddOnItem::class
                ) { v, items, pos -> bindAddOnItem(v, items[pos] as AddOnItem) },
                ItemBinderFactory.createBindOnly(
                    R.layout.purchase_list_section_header_layout,
                    SectionHeader::class
                ) { v, items, pos ->
                    (v as TextView).text =
                        (items[pos] as SectionHeader).title.toDisplayString(requireContext())
                },
                PurchaseBannerFactory.createBannerItem { viewModel.dispatch(it) },
            )
        )

        recyclerView.setLayoutManager(LinearLayoutManager(requireContext()))
        recyclerView.setAdapter(adapter)

        // onPurchase receives every purchase result, and enablePendingPurchases lets purchases
        // whose payment completes later be reported.
        billingClient = BillingClient.newBuilder(requireActivity())
            .setListener(::onPurchase)
            .enablePendingPurchases()
            .build()

        // The BillingManager handed to the factory wraps this fragment's billingClient, so the
        // ViewModel and launchBillingFlow use the same client.
        val purchaseViewModel = ViewModelProvider(
            this,
            PurchasesViewModelFactory(BillingManager.BillingManagerFactory.create(billingClient))
        ).get(PurchaseViewModel::class.java)

        // Null states and states not yet marked initialized are skipped, so the views keep their
        // layout defaults until then.
        purchaseViewModel.observe(viewLifecycleOwner) { state ->
            if (state != null && state.initialized) {
                render(state)
            }
        }

        viewModel = purchaseViewModel
        // The dialog follows the ViewModel's processing state and is detached again in
        // onDestroyView.
        processingDialog.bindViewModel(this, viewModel)

        // Optional add-ons from the current PurchasesListPath
        val addOnTypes = when (val screenKey = screen) {
            is PurchasesListPath -> screenKey.addOns
            else -> null
        }
        // addOnTypes is null unless the screen key is a PurchasesListPath.
        viewModel.dispatch(PurchaseEvent.Initialize(addOnTypes))
        // Only PurchaseAction events are handled. The subscription is registered through
        // addSubscription.
        addSubscription(
            viewModel.observeEvents { event ->
                if (event is PurchaseAction) {
                    handleAction(event)
                }
            })
    }

    /**
     * Visible unbought items come before visible bought ones, and hidden items are dropped. The
     * header is added whenever state.items is non-empty, even if every item is hidden. For
     * example, items [A bought, B not bought] give [header, B, A].
     */
    private fun buildAddOnItems(state: AppPurchaseState): List<Any> {
        val items = mutableListOf<Any>()
        if (state.items.isNotEmpty()) {
            items.add(SectionHeader(fromResource(R.string.generic_addons_title)))
        }
        state.items.filter { !it.bought && it.show }.forEach(items::add)
        state.items.filter { it.bought && it.show }.forEach(items::add)
        return items
    }

    /**
     * Returns an empty list when there is no bundle; otherwise a header followed by the bundle.
     */
    private fun buildBundleItems(state: AppPurchaseState): List<Any> {
        val items = mutableListOf<Any>()
        state.bundle?.let { bundle ->
            items.add(SectionHeader(fromResource(R.string.purchase_bundles_section_header)))
            items.add(bundle)
        }
        return items
    }

    /**
     * The progress bar shows while the current list is empty, but an error forces it off and shows
     * the error view instead.
     */
    private fun render(state: AppPurchaseState) {
        val empty = state.isCurrentListEmpty()
        progressBar.show(empty)
        errorView.show(state.error)
        if (state.error) {
            progressBar.show(false)
        }

        // Purchases list
        renderList(state)

        // Subscriptions component
        renderSubscriptions(state)
    }

    /**
     * In any mode other than INAPP, the recycler is hidden and the adapter keeps its previous
     * items.
     */
    private fun renderList(state: AppPurchaseState) {
        if (state.mode != ProductType.INAPP) {
            recyclerView.show(false)
            return
        }

        // Standard show logic
        recyclerView.show(!state.error && !state.isCurrentListEmpty())

        // Banners first
        val items = mutableListOf<Any>()
        // Banners go first, then the bundle section. The add-on section is either inserted at
        // index 0 or appended. For example, one banner plus a bundle with showAddonsAtTop gives
        // [add-on header, add-ons..., banner, bundle header, bundle].
        items.addAll(state.banners)

        // Bundles section, when present
        items.addAll(buildBundleItems(state))

        // Add ons section, either at the top or at the end
        items.addAll(if (state.showAddonsAtTop) 0 else items.size, buildAddOnItems(state))

        // Finally, refresh our list
        adapter.setItems(items)
    }


    private fun renderSubscriptions(state: AppPurchaseState) {
        subscriptionComponent.render(state)
    }

    /**
     * An OK response with a non-null list hands the purchases to the ViewModel; user cancellation
     * and every other response show a snackbar. In all three branches the pending id is cleared
     * and Reload is dispatched, so the list reflects the latest ownership.
     */
    private fun onPurchase(result: BillingResult, purchases: List<Purchase>?) {
        if (result.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            pendingProductId?.let { track(Events.addonPurchaseCompleted(it)) }
            viewModel.dispatch(PurchaseEvent.HandlePurchases(purchases))
        } else if (result.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            pendingProductId?.let { track(Events.addonPurchaseCancelled(it)) }
            view?.showSnackbar(R.string.purchase_cancelled_message_2)
        } else {
            pendingProductId?.let { track(Events.addonPurchaseError(it)) }
            view?.showSnackbar(R.string.purchase_error_message)
        }
        pendingProductId = null
        viewModel.dispatch(PurchaseEvent.Reload)
    }

    /**
     * Binds one add-on row. Bought items hide the buy button and show the bought info and the
     * check icon.
     */
    private fun bindAddOnItem(view: View, item: AddOnItem) {
        val title = view.findViewById<TextView>(R.id.title)
        title.text = item.title.toDisplayString(requireContext())
        val content = view.findViewById<TextView>(R.id.description)
        content.text = item.description.toDisplayString(requireContext())
        val button = view.findViewById<Button>(R.id.buy_cta)
        button.text = getString(R.string.purchase_item_cta, item.price)
        button.show(!item.bought)
        // The StartPurchaseFlow action that follows, if the ViewModel emits one, reaches
        // launchBillingFlow through handleAction.
        button.setOnClickListener { viewModel.dispatch(PurchaseEvent.StartPurchase(item.id)) }

        val featuresText = view.findViewById<TextView>(R.id.features)
        val spannable = SpannableStringBuilder()
        for (feature in item.features) {
            val builder = SpannableString("✓ ")
            // "✓ " has length 2, so the span covers index 0 to 1, which colours only the check
            // mark and not the trailing space.
            builder.setSpan(
                ForegroundColorSpan(secondaryColor),
                0,
                builder.length - 1,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE
            )
            spannable.append(builder)
            spannable.append(" ")
            spannable.append(feature.toDisplayString(featuresText.context))
            spannable.append("\n")
        }
        // trim drops the final newline left by the last feature.
        featuresText.text = spannable.trim()

        val boughtInfo = view.findViewById<View>(R.id.bought_info)
        boughtInfo.show(item.bought)

        val checkIcon = view.findViewById<ImageView>(R.id.check)
        // Changing alpha instead of visibility keeps the icon's space in the layout when the item
        // is not bought.
        checkIcon.alpha = if (item.bought) 1.0f else 0.0f

        // Discount badge
        view.findView<View>(R.id.discount).show(item.star)

        // Payment pending label
        val paymentPendingLabel = view.findView<View>(R.id.payment_pending_label)
        // The label shows only while the item is not yet bought.
        paymentPendingLabel.show(!item.bought && item.paymentPending)

        // Highlight label, hidden when bought or when payment is pending
        val topRightLabel = view.findViewById<TextView>(R.id.highlight_label)
        // The label is shown only when its text is non-blank, so a null or empty highlightLabel
        // hides it.
        if (!item.bought && !item.paymentPending) {
            val label = item.highlightLabel?.toDisplayString(view.context) ?: ""
            topRightLabel.show(!label.isBlank())
            topRightLabel.text = label
        } else {
            topRightLabel.show(false)
        }
    }

    /**
     * Dismiss shows the success snackbar and posts a close result on the default ResultBus; other
     * actions are ignored.
     */
    private fun handleAction(action: PurchaseAction) {
        if (action is PurchaseAction.StartPurchaseFlow) {
            launchBillingFlow(action.skuDetails)
        } else if (action is PurchaseAction.Dismiss) {
            view?.showSnackbar(R.string.purchase_success_message_2)
            ResultBus.defaultBus().postResult("showcase_result_close", AnalyticsParams.of(true))
        }
    }

    private fun launchBillingFlow(skuDetails: SkuDetails) {
        val builder = BillingFlowParams.newBuilder()
        builder.setSkuDetails(skuDetails)
        val flowParams = builder.build()
        // The sku is stored before the flow starts so that onPurchase can attribute the result to
        // it.
        pendingProductId = skuDetails.sku
        billingClient.launchBillingFlow(requireActivity(), flowParams)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.purchase_list_screen_layout, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Ends the BillingClient connection when the fragment itself is destroyed.
        billingClient.endConnection()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaches the dialog bound in onViewCreated, together with the view.
        processingDialog.detach()
    }
}
