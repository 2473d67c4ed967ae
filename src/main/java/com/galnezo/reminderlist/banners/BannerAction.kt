/*
 * Actions the banner view model receives, from category initialization through impressions,
 * dismissals, CTA clicks and saved app bar expansion.
 */
package com.galnezo.reminderlist.banners

import app.router.Router
import com.galnezo.reminderlist.core.UiActions.UiAction

sealed class BannerAction : UiAction {
    data class Initialize(val category: BannerCategory) : BannerAction()
    data class Seen(val banner: Banner) : BannerAction()
    data class Dismiss(val banner: Banner) : BannerAction()
    /**
     * A plain class rather than a data class, so two click actions compare by identity.
     */
    class CtaClickAction(val banner: Banner, val host: Router?) : BannerAction()
    data class SaveState(val fullyExpanded: Boolean) : BannerAction()
    data class InfoBannerAction(val bannerId: String) : BannerAction()
}
