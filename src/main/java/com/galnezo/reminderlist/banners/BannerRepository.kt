package com.galnezo.reminderlist.banners

import app.router.Router

/**
 * Picks the banner a screen shows and records what the user does with it.
 */
interface BannerRepository {
    suspend fun loadBanner(category: BannerCategory): Banner?

    suspend fun onBannerShown(banner: Banner)

    suspend fun onBannerDismissed(banner: Banner)

    suspend fun onBannerTapped(banner: Banner, router: Router)

    suspend fun hideBanner(bannerId: String)
}
