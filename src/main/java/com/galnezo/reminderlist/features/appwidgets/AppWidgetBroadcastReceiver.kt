/*
 * Receives widget broadcasts and, only when context, intent and the intent's extras are all
 * non-null, passes the extras to BroadcastActions.dispatch; every received intent is logged first.
 */
package com.galnezo.reminderlist.features.appwidgets

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.galnezo.reminderlist.util.logDebug

class AppWidgetBroadcastReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        logDebug {
            "onReceive $intent - extras: ${intent?.extras}"
        }

        if (context != null && intent != null) {
            val data = intent.extras
            if (data != null) {
                BroadcastActions.dispatch(context, data)
            }
        }
    }
}
