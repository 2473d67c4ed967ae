/*
 * Builds the settings screen as one flat RecyclerView list of mixed item objects, each drawn by
 * the binder registered for that item's class. onCreate fetches the journey logger, and
 * onViewCreated sets up the layout manager, the binders, the adapter and the dividers. onResume
 * then calls loadItems, which rebuilds the whole list each time, so changes to sign-in,
 * entitlement or screen expansion appear on return. Most row taps push another screen through
 * `screen?.push`, so they do nothing while the fragment has no screen. A language change instead
 * restarts the main activity after a short delay.
 */
package com.galnezo.reminderlist.features.settings

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.theme.ColorResolver
import app.theme.DeviceUtils
import app.theme.DimensHelper
import app.theme.fromCharSequence
import app.theme.fromResource
import app.theme.setDrawableTintColor
import app.theme.toString
import com.galnezo.reminderlist.MainActivity
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.ReflogApp
import com.galnezo.reminderlist.analytics.Events
import com.galnezo.reminderlist.analytics.track
import com.galnezo.reminderlist.data.billing.EntitlementStore
import com.galnezo.reminderlist.core.BaseFragment
import com.galnezo.reminderlist.core.ResultBus
import com.galnezo.reminderlist.core.recycler.BinderAdapter
import com.galnezo.reminderlist.core.recycler.ItemBinder
import com.galnezo.reminderlist.core.recycler.ItemBinderFactory
import com.galnezo.reminderlist.features.purchases.PurchaseScreenFactory
import com.galnezo.reminderlist.features.settings.backup.platform.GoogleDriveScreen
import com.galnezo.reminderlist.features.settings.data.DataPage
import com.galnezo.reminderlist.features.settings.date.DateTimeSettingsFragmentInfo
import com.galnezo.reminderlist.features.settings.language.LanguageSettings
import com.galnezo.reminderlist.features.settings.notifications.CustomizeNotificationsScreen
import com.galnezo.reminderlist.features.settings.task.TaskSettingsFragmentHolder
import com.galnezo.reminderlist.features.settings.themes.ThemesScreen
import com.galnezo.reminderlist.features.user.SyncStatus
import com.galnezo.reminderlist.features.user.UserStore
import com.galnezo.reminderlist.features.user.account.AccountPage
import com.galnezo.reminderlist.features.user.prefs.AnalyticsTracker
import com.galnezo.reminderlist.features.user.prefs.JourneyLogger
import com.galnezo.reminderlist.features.user.register.RegisterScreen
import com.galnezo.reminderlist.util.addSkippableDivider
import com.galnezo.reminderlist.util.getSystemLocale
import com.galnezo.reminderlist.util.logDebug
import com.galnezo.reminderlist.util.openLink
import com.galnezo.reminderlist.util.openPlaystore
import com.galnezo.reminderlist.util.openPrivacyPolicy
import com.galnezo.reminderlist.util.openTranslationsPage
import com.galnezo.reminderlist.util.openUserGuide
import com.galnezo.reminderlist.util.reportBug
import com.galnezo.reminderlist.util.shareApp
import com.galnezo.reminderlist.util.withDelay
import com.galnezo.reminderlist.widgets.TextBinder
import com.galnezo.reminderlist.widgets.menu.Toolbar2

/**
 * Must be attached to a hosting screen for its navigation rows to work, and needs the view from
 * onCreateView before any items are loaded.
 */
class SettingsFragment : BaseFragment() {

    /**
     * Set in onViewCreated. loadItems from onResume relies on both view fields already being
     * assigned.
     */
    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: BinderAdapter
    /**
     * Assigned in onCreate, which runs before buildSettingsItems first uses it.
     */
    private lateinit var journeyLogger: JourneyLogger


    /**
     * The id must exist in the inflated layout. Otherwise the lookup yields null and the listener
     * call throws.
     */
    private fun setLinkOnClick(view: View, id: Int, url: String) {
        view.findViewById<View>(id).setOnClickListener { requireContext().openLink(url) }
    }

    /**
     * Gets the whole list and a position rather than the item, and casts it to SettingsSection, so
     * it must only be registered for that item type.
     */
    private fun bindSectionHeader(view: View, items: List<Any>, position: Int) {
        val textview = view as TextView
        val item = items[position] as SettingsSection
        textview.text = item.title.toString(textview.context)
    }

    /**
     * Sets the icon as the start drawable, which moves to the right in RTL layouts. A highlighted
     * row tints it with colorSecondary and any other row with primaryTextColor. A tap hands the
     * TextView itself to the item's onClick.
     */
    private fun bindSettingsItem(view: View, item: SettingsItemSmall) {
        val textView = view as TextView
        textView.text = item.title.toString(textView.context)
        textView.setCompoundDrawablesRelativeWithIntrinsicBounds(item.icon, 0, 0, 0)
        TextBinder.setDrawablePadding(textView, DimensHelper.dpToPx(view.context, 20))
        textView.setDrawableTintColor(ColorResolver.resolveColor(view, if (item.highlight) R.attr.colorSecondary else R.attr.primaryTextColor))
        textView.setOnClickListener { item.onClick(textView) }
    }


    /**
     * Each child id in the social layout opens its own fixed link through openLink.
     */
    private fun bindSocialLinks(view: View, social: SettingsSocial) {
        setLinkOnClick(view, R.id.website, "https://acmenotes.example")
        setLinkOnClick(view, R.id.blog, "https://acmenotes.example/blog")
        setLinkOnClick(view, R.id.facebook, "https://facebook.com/acmenotes")
        setLinkOnClick(view, R.id.twitter, "https://twitter.com/AcmeNotes")
        setLinkOnClick(view, R.id.instagram, "https://instagram.com/acmenotes")
        setLinkOnClick(view, R.id.reddit, "https://reddit.com/r/acmenotes")
    }

    /**
     * Shown only for signed-out users. Tapping the call-to-action pushes the register screen.
     */
    private fun bindSyncButton(view: View, syncStatus: SyncStatus) {
        val button = view.findViewById<Button>(R.id.sync_cta)
        button.setOnClickListener { screen?.push(RegisterScreen.createRegisterScreen()) }
    }


    /**
     * The section title is a formatted string with the app name inserted. The share, rate,
     * feedback and user guide rows send an analytics event before the external action, while the
     * privacy policy and translation rows do not.
     */
    private fun buildAboutSection() = SettingsSection(
        title = fromCharSequence(requireContext().getString(R.string.about_section_title, requireContext()
                .getString(R.string.app_name))),
        items = listOf(
            SettingsItemSmall(R.drawable.ic_thumb_up_outline_black_24dp, fromResource(R.string.banner_share_app_title),
                onClick = {
                    track(Events.shareAppEvent)
                    requireContext().shareApp()
                }),
            SettingsItemSmall(R.drawable.ic_star_black_24dp, fromResource(R.string.banner_rate_app_cta),
                onClick = {
                    track(Events.rateAppEvent)
                    requireContext().openPlaystore()
                }),
            SettingsItemSmall(R.drawable.ic_security_black_24dp, fromResource(R.string.about_item_privacy_policy_title),
                onClick = { requireContext().openPrivacyPolicy() }),
            SettingsItemSmall(R.drawable.ic_bug_report_black_24dp, fromResource(R.string.about_item_feedback_title),
                onClick = {
                    track(Events.reportBugEvent)
                    requireContext().reportBug()
                }),
            SettingsItemSmall(R.drawable.ic_help_black_24dp, fromResource(R.string.about_item_user_guide_title),
                onClick = {
                    track(Events.userGuideEvent)
                    requireContext().openUserGuide()
                }),
            SettingsItemSmall(R.drawable.ic_earth_black_24dp, fromResource(R.string.community_translation_title),
                onClick = { requireContext().openTranslationsPage() })
        )

    )

    /**
     * Records a "settings" journey step on every call, so each resume logs once. Row order is
     * premium, themes, language, date/time, tasks and notifications, then backup and data unless
     * the screen is expanded.
     */
    private fun buildSettingsItems(): SettingsSection {

        journeyLogger.record("settings", null)

        // When EntitlementStore reports premium, the top row uses the upgrade text, is highlighted
        // and calls openPurchase(true). Otherwise it shows the generic premium text and calls
        // openPurchase(false).
        val topItem = if(EntitlementStore.getInstance().isPremium()) {
           SettingsItemSmall(R.drawable.ic_star_black_24dp, fromResource(R.string.upgrade_to_premium), highlight = true, onClick = {
               openPurchase(true)
           })

        } else {
            SettingsItemSmall(R.drawable.ic_star_black_24dp, fromResource(R.string.generic_premium),
                onClick = {
                    openPurchase(false)
                })
        }

        val themesItem = SettingsItemSmall(
            R.drawable.ic_menu_palette_theme_24dp,
            fromResource(R.string.generic_themes_title),
            onClick = { openThemeSettings() }
        )

        val languageItem = SettingsItemSmall(
            R.drawable.ic_translate_theme_24dp,
            fromResource(R.string.generic_select_language),
            onClick = { showLanguageSelector() }
        )

        // Mutable so the backup and data rows can be appended below.
        val items = mutableListOf<SettingsItemSmall>(
            topItem,
            themesItem,
            languageItem,
            SettingsItemSmall(
                R.drawable.calendar_blank_outline,
                fromResource(R.string.date_time_settings_screen_title),
                onClick = { openDateSettings() }
            ),
            SettingsItemSmall(
                R.drawable.ic_calendar_check_black_24dp,
                fromResource(R.string.task_settings_screen_title),
                onClick = { openTaskSettings() }
            ),
            SettingsItemSmall(
                R.drawable.ic_notifications_active_black_24dp,
                fromResource(R.string.settings_item_customize_notifications_title),
                onClick = { openNotificationSettings() }
            )
        )

        // This local shadows the fragment's `screen` property only within this method. The open*
        // helpers still push through the property.
        val screen = screen as? SettingsScreen
        // Also true when `screen` is null or not a SettingsScreen. The data entry is left out only
        // for an expanded SettingsScreen.
        if (screen?.isExpanded() != true) {
            val backupItem = SettingsItemSmall(
                R.drawable.ic_backup_black_24dp,
                fromResource(R.string.settings_item_cloud_backup_title),
                onClick = { openBackupSettings() }
            )
            items.addAll(listOf(
                backupItem,
                SettingsItemSmall(
                    R.drawable.ic_menu_export_theme_24dp,
                    fromResource(R.string.settings_item_data_title),
                    onClick = { openDataSettings() }
                )
            ))
        }

        return SettingsSection(
            fromResource(R.string.settings_section_title),
            items

        )

    }

    /**
     * The flag is passed straight to the purchase screen factory, which decides what that screen
     * shows.
     */
    private fun openPurchase(premium: Boolean) {
        screen?.push(PurchaseScreenFactory.createPurchaseScreen(premium))
    }

    private fun openBackupSettings() {
        screen?.push(GoogleDriveScreen())
    }

    private fun openNotificationSettings() {
        screen?.push(CustomizeNotificationsScreen())
    }

    private fun openDataSettings() {
        screen?.push(DataPage())
    }

    private fun openDateSettings() {
        screen?.push(DateTimeSettingsFragmentInfo())
    }

    private fun openTaskSettings() {
        screen?.push(TaskSettingsFragmentHolder())
    }


    private fun openThemeSettings() {
        screen?.push(ThemesScreen())
    }

    /**
     * Sections are added as items followed by their own rows, so each header sits directly above
     * its rows. Signed out, the list is sync prompt, settings header, settings rows, footer, about
     * header, about rows, footer, app name, social. Signed in, the account row comes right after
     * the settings header instead of at the top.
     */
    private fun loadItems() {
        val items = mutableListOf<Any>()

        val user = UserStore.getInstance().user
        // A missing user or a user without an email both count as signed out and produce the
        // SIGNED_OUT marker. Otherwise an account row is built, and its trailing lambda pushes
        // AccountPage.
        val userItem: Any = if (user?.email == null) {
            SyncStatus.SIGNED_OUT
        } else {
            SettingsItemSmall(
                icon = R.drawable.ic_account_circle_black_24dp,
                title = fromResource(R.string.account_page_screen_title)
            ) {
                screen?.push(AccountPage())
            }
        }

        // True exactly when the signed-out marker was chosen, which decides whether userItem goes
        // above or below the settings header.
        val isSyncAvailable = userItem is SyncStatus

        if (isSyncAvailable) {
            items += userItem
        }

        val settings = buildSettingsItems()

        items += settings

        if (!isSyncAvailable) {
            items += userItem
        }

        items.addAll(settings.items)
        items += SettingsFooterMarker
        val about = buildAboutSection()
        items += about
        items.addAll(about.items)
        items.addAll(listOf(
            SettingsFooterMarker,
            SettingsAppName,
            SettingsSocial
        ))


        // Replaces the adapter's entire contents with the freshly built list.
        adapter.setItems(items)
    }

    /**
     * A null pick, logged for debugging, falls back to the device's system locale. After 300 ms,
     * pending ResultBus entries are cleared, the app locale is updated and the main activity
     * restarts, in that order. requireContext and requireActivity inside the delayed block throw
     * if the fragment has been detached by then.
     */
    private fun showLanguageSelector() {
        LanguageSettings.showLanguagePicker(requireContext()) { selectedLocale ->
            if (selectedLocale == null) {
                logDebug { "null locale. default to system locale." }
            }

            val locale = selectedLocale ?: requireContext().getSystemLocale()
            withDelay(300) {
                logDebug { "Dispatch updates for locale $locale" }
                ResultBus.clearPending()
                ReflogApp.requireInstance().updateLocale(locale)
                MainActivity.restart(requireActivity(), true)
            }
        }
    }

    /**
     * Reloading here rebuilds every row from current user, entitlement and screen state on each
     * return to this screen.
     */
    override fun onResume() {
        super.onResume()
        loadItems()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        recyclerView = view.findViewById(R.id.recyclerview)

        Toolbar2.FragmentBinder.bind(this)

        // On tablets a two-span grid is used. A SettingsItemSmall takes one span and every other
        // item takes both. For example, six consecutive small rows form three lines of two, while
        // headers, footers and the sync prompt stay full width.
        if (DeviceUtils.isTablet(requireContext())) {
            val layoutManager = GridLayoutManager(requireContext(), 2)
            layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                // Reads `adapter` even though it is assigned further down. This works because
                // spans are only looked up during layout, after the adapter exists.
                override fun getSpanSize(position: Int) = when (adapter.getItemAt(position)) {
                    is SettingsItemSmall -> 1
                    else -> 2
                }
            }
            recyclerView.layoutManager = layoutManager
        } else {
            recyclerView.layoutManager = LinearLayoutManager(requireContext())
        }

        // Each binder pairs a layout with an item class. Every class that loadItems adds needs a
        // matching entry here.
        val binders = listOf<ItemBinder>(
            ItemBinderFactory.createBindOnly(
                layoutRes = R.layout.settings_section_header_layout,
                itemType = SettingsSection::class) { view, items, position ->
                bindSectionHeader(view, items, position)
            },
            ItemBinderFactory.createBindOnly(
                layoutRes = R.layout.settings_small_item_layout,
                itemType = SettingsItemSmall::class) { view, items, position ->
                bindSettingsItem(view, items[position] as SettingsItemSmall)
            },
            SettingsItemDelegate.createDelegate(),
            ItemBinderFactory.createBindOnly(
                layoutRes = R.layout.settings_section_bottom_layout,
                itemType = SettingsFooterMarker::class) { view, items, position ->

            },
            ItemBinderFactory.createBindOnly(
                layoutRes = R.layout.settings_screen_app_name_layout,
                itemType = SettingsAppName::class) { view, item, position ->
                (view as TextView).text = requireContext().getString(R.string.settings_app_version,
                                                                     requireContext().getString(R.string.app_name),
                                                                     "0.8.7")
            },
            ItemBinderFactory.createBindOnly(
                layoutRes = R.layout.settings_social_layout,
                itemType = SettingsSocial::class) { view, items, position ->
                bindSocialLinks(view, items[position] as SettingsSocial)
            },
            ItemBinderFactory.createBindOnly(
                layoutRes = R.layout.user_page_sync_item_layout,
                itemType = SyncStatus::class) { view, items, position ->
                bindSyncButton(view, items[position] as SyncStatus)
            }


        )
        // Must be created before the divider predicate and the span lookup can run.
        adapter = BinderAdapter(binders)

        recyclerView.adapter = adapter

        // The predicate returns true for every row that is not a SettingsItemSmall, so only small
        // rows are treated differently from headers, footers and the other full-width items.
        recyclerView.addSkippableDivider(1) {
            adapter.getItemAt(it) !is SettingsItemSmall
        }

    }

    override fun getTitle(context: Context) = context.getString(R.string.settings_screen_title)

    /**
     * Identifies this screen to the BaseFragment machinery with the same "settings" key that
     * buildSettingsItems records in the journey log.
     */
    override fun screenName() = "settings"

    /**
     * Fetching the logger here ensures it is set before onViewCreated and onResume trigger
     * buildSettingsItems.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        journeyLogger = AnalyticsTracker.instance
    }

    /**
     * The inflated layout must contain R.id.recyclerview, which onViewCreated looks up without a
     * null check.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
        = inflater.inflate(R.layout.settings_screen_layout, container, false)
}
