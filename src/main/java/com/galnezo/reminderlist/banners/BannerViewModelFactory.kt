/*
 * Builds the banner screen's view model by wiring one banner log store into a repository, together
 * with an eligibility resolver and an action dispatcher. Whatever class is requested, a
 * BannerViewModel is returned.
 */
package com.galnezo.reminderlist.banners

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.galnezo.reminderlist.ReflogApp
import com.galnezo.reminderlist.features.user.prefs.AnalyticsTracker

@Suppress("UNCHECKED_CAST")
class BannerViewModelFactory : ViewModelProvider.Factory {
    /**
     * Always builds BannerViewModel over the app's banner log and the user's journey.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // The same logger instance is shared by the repository and the eligibility resolver.
        val logger = BannerLogStore(ReflogApp.requireInstance())
        val repository = AppBannersRepository(
            logger,
            BannerEligibilityResolver(logger, AnalyticsTracker.instance),
            ActionDispatcher()
        )
        return BannerViewModel(repository) as T
    }
}
