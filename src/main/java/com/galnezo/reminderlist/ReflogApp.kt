/*
 * Sets up the application process. attachBaseContext first wraps the base context in the preferred
 * language. onCreate then stores the running instance in the companion so requireInstance works,
 * and configures remote config, networking, time zone data, work scheduling and notifications.
 * Last, it restores alarms on a background coroutine. refreshAppWidgets and updateLocale push
 * timeline or locale changes to home-screen widgets. setupNetworking and configureHttpClient are
 * open, so a subclass can replace them.
 */
package com.galnezo.reminderlist

import android.annotation.SuppressLint
import android.app.Application
import android.appwidget.AppWidgetManager
import android.content.Context
import android.os.Build
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.galnezo.reminderlist.analytics.CompositeLogger
import com.galnezo.reminderlist.analytics.NoticeListener
import com.galnezo.reminderlist.core.db.DatabaseProvider
import com.galnezo.reminderlist.core.db.ReflogDb
import com.galnezo.reminderlist.core.networking.DefaultUrlProvider
import com.galnezo.reminderlist.core.networking.NetworkChangeListener
import com.galnezo.reminderlist.core.networking.NetworkMonitor
import com.galnezo.reminderlist.core.networking.PreferenceUrlProvider
import com.galnezo.reminderlist.features.appwidgets.notifyLocaleChanges
import com.galnezo.reminderlist.features.appwidgets.notifyTimelineChanges
import com.galnezo.reminderlist.features.reminders.ReminderUtils
import com.galnezo.reminderlist.features.settings.language.LocaleHelper
import com.galnezo.reminderlist.sounds.ReminderSounds
import com.galnezo.reminderlist.notifications.Notifications
import com.galnezo.reminderlist.notifications.Permissions
import com.galnezo.reminderlist.util.work.WorkScheduler
import com.jakewharton.threetenabp.AndroidThreeTen
import okhttp3.OkHttpClient
import java.util.Locale
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

open class ReflogApp : Application() {

    /**
     * Exposed through logger as a NoticeListener, and used as the receiver while notifications are
     * initialised in onCreate.
     */
    val dependencies = CompositeLogger()
    private val analytics: FirebaseAnalytics by lazy { FirebaseAnalytics.getInstance(this) }
    val repository: ReminderSounds by lazy { ReminderSounds(this) }
    val remoteConfig: FirebaseRemoteConfig by lazy { FirebaseRemoteConfig.getInstance() }

    override fun attachBaseContext(base: Context?) {
        // A null base is passed on unchanged; otherwise the context is wrapped so its resources
        // resolve in the user's chosen language.
        val context = base?.let { with(LocaleHelper) { it.wrapWithPreferredLanguage() } }
        super.attachBaseContext(context)
    }

    open fun setupNetworking() {
        NetworkMonitor.getInstance().addListener(NetworkChangeListener())
        DefaultUrlProvider.getInstance().setProvider(PreferenceUrlProvider(this))
    }

    /**
     * Returns the builder untouched; a subclass can override it to add its own settings to the
     * HTTP client.
     */
    open fun configureHttpClient(builder: OkHttpClient.Builder): OkHttpClient.Builder {
        return builder
    }

    val logger: NoticeListener get() = dependencies

    fun refreshAppWidgets() {
        AppWidgetManager.getInstance(this).notifyTimelineChanges(this)
    }

    fun updateLocale(newLocale: Locale) {
        // The locale is applied first, and only then are widgets told, so they redraw in the new
        // language.
        with(LocaleHelper) { applyLocale(newLocale, false) }
        AppWidgetManager.getInstance(this).notifyLocaleChanges(this)
    }

    companion object {
        /**
         * Set in onCreate; because the property is lateinit, calling requireInstance before then
         * throws UninitializedPropertyAccessException.
         */
        private lateinit var instance: ReflogApp

        @JvmStatic
        fun requireInstance(): ReflogApp = instance

        fun getAppDatabase(): ReflogDb = DatabaseProvider.getDatabase()
    }

    @SuppressLint("MissingPermission")
    override fun onCreate() {
        super.onCreate()

        // Assigned before any other setup step, so code reached from the steps below can already
        // call requireInstance.
        instance = this

        configureRemoteConfig()
        setupNetworking()

        AndroidThreeTen.init(this)
        WorkScheduler.initWorkScheduler(this)

        with(dependencies) {
            Notifications.init(this@ReflogApp)
        }

        // GlobalScope without a dispatcher runs on Dispatchers.Default, so alarm setup stays off
        // the main thread; the alarm permission check runs only on API 23 and up, and only after
        // the alarms are set.
        GlobalScope.launch {
            ReminderUtils.setupAlarmsOnAppStart(this@ReflogApp)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Permissions.updateAlarmPermissionStatus()
            }
        }
    }

    private fun configureRemoteConfig() {
        // 4 * 60 * 60 = 14400 seconds, so fetches within four hours of the last one are served
        // from the cache.
        val configSettings = FirebaseRemoteConfigSettings.Builder()
            .setMinimumFetchIntervalInSeconds(4 * 60 * 60L)
            .build()
        remoteConfig.setConfigSettingsAsync(configSettings)
        // Values from this XML resource are returned until fetched values are activated.
        remoteConfig.setDefaultsAsync(R.xml.remote_config_values)
    }
}
