package com.galnezo.reminderlist.banners

import com.galnezo.reminderlist.core.StateViewModel
import com.galnezo.reminderlist.core.UiActions.UiAction
import com.galnezo.reminderlist.util.runIo

/**
 * Loads the banner of a screen's category and passes what the user does with it to the
 * repository. A banner counts as seen once per view model.
 */
class BannerViewModel(
    private val repository: BannerRepository,
) : StateViewModel<BannerState>(BannerState()) {

    private val seenIds = mutableSetOf<String>()

    override fun handleAction(action: UiAction) {
        when (action) {
            is BannerAction.Initialize -> initialize(action.category)
            is BannerAction.Seen -> if (seenIds.add(action.banner.id)) {
                launch { runIo { repository.onBannerShown(action.banner) } }
            }
            is BannerAction.Dismiss -> {
                updateState(state.copy(banner = null))
                launch { runIo { repository.onBannerDismissed(action.banner) } }
            }
            is BannerAction.CtaClickAction -> action.host?.let { router ->
                launch { repository.onBannerTapped(action.banner, router) }
            }
            is BannerAction.SaveState -> setStateSilently(state.copy(fullyExpanded = action.fullyExpanded))
            is BannerAction.InfoBannerAction -> {
                if (state.banner?.id == action.bannerId) updateState(state.copy(banner = null))
                launch { runIo { repository.hideBanner(action.bannerId) } }
            }
        }
    }

    /**
     * A view recreated for the same category keeps the banner already loaded (the state's
     * LiveData gives it to the new observer).
     */
    private fun initialize(category: BannerCategory) {
        if (state.initialized && state.category == category) return
        launch {
            val banner = runIo { repository.loadBanner(category) }
            updateState(state.copy(initialized = true, category = category, banner = banner))
        }
    }
}
