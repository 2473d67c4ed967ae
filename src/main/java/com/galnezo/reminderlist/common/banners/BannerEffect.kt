package com.galnezo.reminderlist.common.banners

import com.galnezo.reminderlist.banners.BannerCategory
import com.galnezo.reminderlist.core.TransientEvents.TransientEvent

/**
 * What a screen's view model asks of the banner on top of the screen: show the banner of a
 * category, or record that the info banner with the given id has been acted on.
 */
sealed class BannerEffect : TransientEvent {
    data class Show(val category: BannerCategory) : BannerEffect()
    data class MarkShown(val bannerId: String) : BannerEffect()
}
