/*
 * Decides whether a banner may be shown by combining its impression and dismissal history from
 * BannerLogger with usage counts and flags from JourneyLogger. isEligible routes by banner type:
 * info banners need a per-id visit threshold and a gap since the latest info impression, while
 * promotions need a gap since activity banners and then a per-id session rule. Time gaps are
 * measured in minutes from the current clock and divided by 60.
 */
package com.galnezo.reminderlist.banners

import com.galnezo.reminderlist.banners.BannerType.INFO
import com.galnezo.reminderlist.banners.BannerType.PROMOTIONS
import com.galnezo.reminderlist.features.user.prefs.JourneyLogger
import com.galnezo.reminderlist.util.daysBetween
import com.galnezo.reminderlist.util.maxOf
import com.galnezo.reminderlist.util.minutesBetween
import org.threeten.bp.ZonedDateTime as DateTime
import org.threeten.bp.LocalDate

/**
 * Holds the banner eligibility logic — whether a banner of given type can be shown.
 *
 * [BannerLogger] abstracts the impression/dismiss log, [JourneyLogger] the broader user-timeline events.
 */
class BannerEligibilityResolver(
    private val logger: BannerLogger,
    private val journeyLogger: JourneyLogger,
) {
    /**
     * Only these ids feed elapsedDays, the promotion gap checked by share_app and themes.
     */
    private val promotionKeys = listOf("rate_app", "themes", "share_app")
    private val activityKeys = BannerDefaults.activityKeys()
    private val infoKeys = BannerDefaults.infoKeys()

    /**
     * Returns the earliestDaysSince minute value divided by 60; the hours argument times 60
     * becomes the day fallback, so elapsedDays(7) looks 420 days back when no promotion has been
     * logged.
     */
    private fun elapsedDays(hours: Int): Int = earliestDaysSince(promotionKeys, hours * 60) / 60

    /** True if this banner has not been shown or dismissed too often, nor shown too recently. */
    private fun passesFrequencyLimit(bannerId: String, now: LocalDate, logger: BannerLogger): Boolean {
        val shownCount = logger.shownCount(bannerId)
        // Example: a banner shown 4 times, or dismissed twice, is rejected before any dates are
        // read.
        if (shownCount > 3 || logger.dismissCount(bannerId) > 1) return false

        val previousShown = logger.previousShownAt(bannerId)?.toLocalDate()
        val lastShown = logger.lastShownAt(bannerId)?.toLocalDate()

        // The last impression blocks for 20 days and the one before it for 6, both counted as
        // daysBetween from today.
        val dismissedRecently = lastShown != null && now.daysBetween(lastShown) <= 20
        val shownRecently = previousShown != null && now.daysBetween(previousShown) <= 6

        return !dismissedRecently && !shownRecently
    }

    /**
     * Each key's timestamp is looked up and the list is reduced with the util maxOf; when that
     * yields null the callers below substitute a fallback.
     */
    private fun earliestTimestamp(keys: List<String>): DateTime? =
        keys.map { logger.earliestShownAt(it) }.maxOf()

    private fun latestTimestamp(keys: List<String>): DateTime? =
        keys.map { logger.latestShownAt(it) }.maxOf()

    /**
     * Measures from now to the combined timestamp in minutes; with no timestamp the start is now
     * minus fallback days, so fallback is a day count.
     */
    private fun earliestDaysSince(keys: List<String>, fallback: Int): Int {
        val now = DateTime.now()
        val firstShown = earliestTimestamp(keys) ?: now.minusDays(fallback.toLong())
        return now.minutesBetween(firstShown).toInt()
    }

    private fun latestDaysSince(keys: List<String>, fallback: Int): Int {
        val now = DateTime.now()
        val lastShown = latestTimestamp(keys) ?: now.minusDays(fallback.toLong())
        return now.minutesBetween(lastShown).toInt()
    }

    suspend fun isEligible(banner: Banner): Boolean =
        when (banner.type) {
            PROMOTIONS -> isPromotionEligible(banner)
            INFO -> isInfoEligible(banner)
        }

    private suspend fun isInfoEligible(banner: Banner): Boolean {
        // Uses a 30 day fallback; the minute result divided by 60 is what infoCondition compares
        // against 5.
        val hoursSinceAnyInfo = latestDaysSince(infoKeys, 30) / 60
        val appOpenCount = journeyLogger.visitCount
        val bannerId = banner.id

        // Info ids differ only in their visit threshold; any other id is never eligible.
        return when (bannerId) {
            "info_create_note_date" ->
                infoCondition(appOpenCount, 10, bannerId, hoursSinceAnyInfo)

            "info_edit_note_date" ->
                infoCondition(appOpenCount, 20, bannerId, hoursSinceAnyInfo)

            "info_board_list_swipe" ->
                infoCondition(appOpenCount, 30, bannerId, hoursSinceAnyInfo)

            "info_board_list_long_click" ->
                infoCondition(appOpenCount, 30, bannerId, hoursSinceAnyInfo)

            else -> false
        }
    }

    /**
     * Thresholds are strict: with openCountThreshold 10, a visitCount of 10 fails and 11 passes.
     */
    private fun infoCondition(
        appOpenCount: Int,
        openCountThreshold: Int,
        bannerId: String,
        hoursSinceAnyInfo: Int,
    ): Boolean = appOpenCount > openCountThreshold
        && !logger.isDismissed(bannerId)
        && hoursSinceAnyInfo > 5

    private suspend fun isPromotionEligible(banner: Banner): Boolean {
        val sessionCount = journeyLogger.sessionCount
        val hoursSinceAnyPromo = elapsedDays(7)
        val now = DateTime.now().toLocalDate()
        val hoursSinceAnyActivity = earliestDaysSince(activityKeys, 20) / 60

        // Apart from move_unfinished_tasks, some time must have passed since the last activity banner
        val elapsedThreshold = banner.id != "move_unfinished_tasks"
        if (elapsedThreshold && hoursSinceAnyActivity < 1) return false

        // Session rules are strict except themes, which accepts exactly 2 sessions; only share_app
        // applies passesFrequencyLimit, and import_calendar also needs the calendar_synced flag
        // unset.
        return when (banner.id) {
            "move_unfinished_tasks" -> false

            "share_app" ->
                sessionCount > 4
                    && hoursSinceAnyPromo > 4
                    && passesFrequencyLimit(banner.id, now, logger)

            "import_calendar" ->
                sessionCount > 1
                    && !journeyLogger.isFlagSet("calendar_synced")
                    && !logger.isDismissed(banner.id)

            "notification_options" ->
                sessionCount > 4 && !logger.isDismissed(banner.id)

            "bookmarks_intro" ->
                sessionCount > 7
                    && !logger.isDismissed(banner.id)
                    && !journeyLogger.hasBookmarks()

            "themes" ->
                sessionCount >= 2
                    && !journeyLogger.hasSeenSetting("theme settings")
                    && !logger.isDismissed(banner.id)
                    && hoursSinceAnyPromo > 4

            "timeline_options" ->
                sessionCount > 1 && !logger.isDismissed(banner.id)

            "reminders_intro" ->
                sessionCount > 3
                    && !logger.isDismissed(banner.id)
                    && !journeyLogger.hasReminders()

            else -> false
        }
    }
}
