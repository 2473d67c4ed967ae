/*
 * Hosts the widget configuration flow for the widget id passed in EXTRA_APPWIDGET_ID. It builds a
 * Router with one root back stack holding the configuration item, and sends back presses and the
 * toolbar up arrow through it. The result is preset to cancelled, so the widget host sees the
 * configuration as abandoned unless something sets RESULT_OK before the activity finishes.
 */
package com.galnezo.reminderlist.features.appwidgets.configure

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.os.Bundle
import android.view.MenuItem
import app.router.BackStack
import app.router.Router
import com.galnezo.reminderlist.BaseActivity
import com.galnezo.reminderlist.R

class TimelineWidgetConfigureActivity : BaseActivity() {
    private lateinit var router: Router

    override fun onBackPressed() {
        // The activity's own back handling runs only when the router returns true; otherwise the
        // press stays inside the router's back stack.
        if (router.onBackPressed()) super.onBackPressed()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val handled = when (item.itemId) {
            android.R.id.home -> {
                // The toolbar up arrow behaves exactly like a back press.
                onBackPressed()
                true
            }
            else -> {
                false
            }
        }
        return if (handled) handled else super.onOptionsItemSelected(item)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This is set first so that the early finish below reports a cancelled result.
        setResult(Activity.RESULT_CANCELED)
        setContentView(R.layout.appwidget_timeline_configure_activity_layout)

        // Bundle.getInt returns 0 for a missing key, which equals INVALID_APPWIDGET_ID, so a
        // missing bundle and a missing key both reach the check below.
        val appWidgetId = intent?.extras?.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID) ?: AppWidgetManager.INVALID_APPWIDGET_ID

        // The router is built before the id check so the lateinit field is set even when the
        // activity finishes at once, since onBackPressed reads it.
        router = Router(
            this,
            roots = mapOf(WIDGET_CONFIG to BackStack(TimelineWidgetConfigurationItem(appWidgetId))),
            containerId = R.id.fragment_container,
            onMovedTo = {},
            onRemoved = {},
            onRootChanged = {},
            onFinished = {
                finish()
            })
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            // If they gave us an intent without the widget id, just bail.
            finish()
        } else {
            // The configuration screen is shown only here, for a valid widget id.
            router.initializeRoot(WIDGET_CONFIG)
        }
    }

    companion object {
        private const val WIDGET_CONFIG = "widget_config"
    }
}
