/*
 * Supplies at most one banner per screen category and reacts to what happens to it. loadBanner
 * builds a fresh list for the category and returns the first banner the eligibility resolver
 * accepts, so list order is priority order. Shown, tapped, dismissed and hidden callbacks are
 * recorded through the BannerLogger. All of them except hiding also send an analytics event, and a
 * tap then dispatches the banner's action through the ActionDispatcher with the caller's router.
 */
package com.galnezo.reminderlist.banners

import app.router.Router
import app.theme.fromResource
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.analytics.Events
import com.galnezo.reminderlist.analytics.track
import com.galnezo.reminderlist.util.withDelay

class AppBannersRepository(
    private val logger: BannerLogger,
    private val eligibility: BannerEligibilityResolver,
    private val actionResolver: ActionDispatcher,
) : BannerRepository {

    /**
     * The note-editor categories each hold one INFO banner with only a title, so content and CTA
     * stay empty and the action is NO_ACTION.
     */
    private fun createNoteBanners() =
        listOf(
            Banner(
                id = "info_create_note_date",
                title = fromResource(R.string.info_banner_create_note_timestamp),
                type = BannerType.INFO
            )
        )

    private fun editNoteBanners() = listOf(
        Banner(
            id = "info_edit_note_date",
            title = fromResource(R.string.info_banner_edit_note_timestamp),
            type = BannerType.INFO
        )
    )

    /**
     * Order decides what is shown: if move_unfinished_tasks is not eligible but rate_app is,
     * rate_app wins even when themes is also eligible. Every call creates new Banner objects, and
     * value equality lets them compare equal to banners from earlier calls.
     */
    private fun timelineBanners() = listOf(
        Banner(
            id = "move_unfinished_tasks",
            title = fromResource(R.string.banner_move_unfinished_tasks_today_title),
            content = fromResource(R.string.banner_move_unfinished_tasks_today_content),
            cta = fromResource(R.string.banner_move_unfinished_tasks_today_cta),
            action = BannerActionType.MOVE_UNFINISHED_TASKS
        ),
        Banner(
            id = "rate_app",
            title = fromResource(R.string.banner_rate_app_title),
            content = fromResource(R.string.banner_rate_app_content),
            cta = fromResource(R.string.banner_rate_app_cta),
            action = BannerActionType.OPEN_PLAYSTORE
        ),
        Banner(
            id = "themes",
            title = fromResource(R.string.generic_themes_title),
            content = fromResource(R.string.banner_themes_content),
            cta = fromResource(R.string.banner_themes_cta),
            action = BannerActionType.OPEN_THEMES
        ),
        Banner(
            id = "share_app",
            title = fromResource(R.string.banner_share_app_title),
            content = fromResource(R.string.banner_share_app_content),
            cta = fromResource(R.string.banner_share_app_cta),
            action = BannerActionType.SHARE_APP
        ),
        Banner(
            id = "reminders_intro",
            title = fromResource(R.string.banner_reminders_intro_title),
            content = fromResource(R.string.banner_reminders_intro_content),
            cta = fromResource(R.string.banner_reminders_intro_cta),
            action = BannerActionType.OPEN_REMINDERS_LIST
        ),
        Banner(
            id = "timeline_options",
            title = fromResource(R.string.banner_timeline_options_title),
            content = fromResource(R.string.banner_timeline_options_content),
            cta = fromResource(R.string.banner_timeline_options_cta),
            action = BannerActionType.OPEN_TIMELINE_OPTIONS
        ),
        Banner(
            id = "import_calendar",
            title = fromResource(R.string.calendar_sync_screen_name),
            content = fromResource(R.string.calendar_import_info_title),
            cta = fromResource(R.string.onboard_get_started_cta),
            action = BannerActionType.OPEN_CALENDAR_IMPORT
        ),
        Banner(
            id = "bookmarks_intro",
            title = fromResource(R.string.settings_item_bookmarks_title),
            content = fromResource(R.string.banner_bookmarks_intro_content),
            cta = fromResource(R.string.banner_bookmarks_intro_cta),
            action = BannerActionType.OPEN_BOOKMARKS_LIST
        ),
        Banner(
            id = "notification_options",
            title = fromResource(R.string.banner_notification_options_title),
            content = fromResource(R.string.banner_notification_options_content),
            cta = fromResource(R.string.banner_notification_options_cta),
            action = BannerActionType.OPEN_NOTIFICATION_OPTIONS
        )
    )

    /**
     * Analytics and the logger are both updated before the delayed dispatch begins, and the
     * caller's router is passed through to the dispatcher unchanged.
     */
    override suspend fun onBannerTapped(banner: Banner, router: Router) {
        track(Events.bannerTapped(banner.id))

        // always log.
        logger.logTapped(banner.id)

        // dispatch the banner's action after a short delay.
        withDelay(120) {
            actionResolver.dispatch(banner.action, router)
        }
    }

    /**
     * Unlike the other callbacks, this one takes only an id and sends no analytics event; it only
     * records the hide in the logger.
     */
    override suspend fun hideBanner(bannerId: String) {
        logger.logHidden(bannerId)
    }

    /**
     * Here the logger runs before tracking, while onBannerDismissed tracks first and logs second.
     */
    override suspend fun onBannerShown(banner: Banner) {
        logger.logShown(banner.id)
        track(Events.bannerSeen(banner.id))
    }

    override suspend fun onBannerDismissed(banner: Banner) {
        track(Events.bannerDismissed(banner.id))
        logger.logDismissed(banner.id)
    }

    /**
     * The when covers each BannerCategory with no else branch, so adding a category fails to
     * compile until a list is chosen for it.
     */
    override suspend fun loadBanner(category: BannerCategory): Banner? {
        return when (category) {
            BannerCategory.TIMELINE -> pickBanner(timelineBanners())
            BannerCategory.CREATE_NOTE -> pickBanner(createNoteBanners())
            BannerCategory.EDIT_NOTE -> pickBanner(editNoteBanners())
        }
    }

    /**
     * Linear scan that asks the suspending resolver once per banner, up to the first match. An
     * empty list, or one with no eligible banner, yields null.
     */
    private suspend fun pickBanner(list: List<Banner>): Banner? {
        for (banner in list) {
            if (eligibility.isEligible(banner))
                return banner
        }
        return null
    }
}
