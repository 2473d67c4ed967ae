/*
 * Connects a fragment's banner container to a fragment-scoped BannerViewModel: construction
 * obtains the view model, observes its state on the fragment's view lifecycle and dispatches
 * Initialize for the category. Each initialized state clears the container and inflates at most
 * one banner, whose buttons send CtaClickAction and Dismiss back to the view model.
 * checkFullyExpanded reports app bar expansion as SaveState, which the first banner render applies
 * back to the app bar.
 */
package com.galnezo.reminderlist.banners

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import app.theme.toDisplayString
import com.google.android.material.appbar.AppBarLayout
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.core.BaseFragment
import com.galnezo.reminderlist.banners.BannerAction.CtaClickAction
import com.galnezo.reminderlist.banners.BannerAction.Dismiss
import com.galnezo.reminderlist.banners.BannerAction.Initialize
import com.galnezo.reminderlist.banners.BannerAction.SaveState
import com.galnezo.reminderlist.banners.BannerAction.Seen

/** Renders banners in the fragment's banner view and tracks AppBarLayout expansion state. */
class BannerViewController(
    private val category: BannerCategory,
    private val fragment: BaseFragment,
    private val root: View,
) {
    /**
     * Scoped to the fragment, so a new controller for the same fragment reuses the existing view
     * model and sends Initialize again; null or uninitialized states are ignored.
     */
    private val viewModel: BannerViewModel = ViewModelProvider(fragment, BannerViewModelFactory()).get(BannerViewModel::class.java).apply {
        observe(fragment.viewLifecycleOwner) { state ->
            if (state != null && state.initialized) render(state)
        }
    }

    init {
        viewModel.dispatch(Initialize(category))
    }

    /**
     * Set after the first render that has a banner, so the saved expansion is applied to the app
     * bar, without animation, only once per controller.
     */
    private var appBarConfigured = false

    private fun inflateBanner(group: ViewGroup, banner: Banner) {
        val context = fragment.requireContext()
        val bannerView = LayoutInflater.from(context).inflate(R.layout.banner_item_layout, group, false)
        group.addView(bannerView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        bannerView.findViewById<TextView>(R.id.title).text = banner.title.toDisplayString(context)
        bannerView.findViewById<TextView>(R.id.description).text = banner.content.toDisplayString(context)

        val actionButton = bannerView.findViewById<Button>(R.id.action_cta)
        actionButton.text = banner.cta.toDisplayString(context)
        actionButton.setOnClickListener {
            // The router is read at click time and may be null.
            viewModel.dispatch(CtaClickAction(banner, fragment.screen?.router))
        }

        val dismissButton = bannerView.findViewById<Button>(R.id.dismiss_cta)
        dismissButton.setOnClickListener {
            viewModel.dispatch(Dismiss(banner))
        }
    }

    private fun render(state: BannerState) {
        with(root as ViewGroup) {
            // Clearing first keeps a single banner view; a state without a banner leaves the
            // container empty.
            removeAllViews()
            state.banner?.let { banner ->
                if (!appBarConfigured) {
                    fragment.view?.findViewById<AppBarLayout>(R.id.appbar)?.let { appbar ->
                        appbar.setExpanded(state.fullyExpanded, false)
                    }
                    appBarConfigured = true
                }
                inflateBanner(this, banner)
                // An impression counts only while expanded, and every such render sends Seen
                // again.
                if (state.fullyExpanded) viewModel.dispatch(Seen(banner))
            }
        }
    }

    fun checkFullyExpanded() {
        fragment.view?.findViewById<AppBarLayout>(R.id.appbar)?.let { appbar ->
            viewModel.dispatch(SaveState(appbar.bottom == appbar.height))
        }
    }
}
