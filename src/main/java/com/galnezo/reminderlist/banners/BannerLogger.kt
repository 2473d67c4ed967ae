package com.galnezo.reminderlist.banners

import org.threeten.bp.ZonedDateTime

/**
 * The log of what happened to each banner (by banner id): shows, taps, dismissals and hides.
 */
interface BannerLogger {
    fun logShown(bannerId: String)

    fun logTapped(bannerId: String)

    fun logDismissed(bannerId: String)

    /** The banner was acted on in its screen (an info banner), so it is not shown again. */
    fun logHidden(bannerId: String)

    fun shownCount(bannerId: String): Int

    fun dismissCount(bannerId: String): Int

    /** True once the banner was dismissed or hidden. */
    fun isDismissed(bannerId: String): Boolean

    /** The first time the banner was shown, or null if it never was. */
    fun earliestShownAt(bannerId: String): ZonedDateTime?

    /** The last time the banner was shown, or null if it never was. */
    fun lastShownAt(bannerId: String): ZonedDateTime?

    /** The show before the last one, or null if it was shown less than twice. */
    fun previousShownAt(bannerId: String): ZonedDateTime?

    /** The last time anything happened to the banner (shown, tapped, dismissed or hidden). */
    fun latestShownAt(bannerId: String): ZonedDateTime?
}
