package com.galnezo.reminderlist.core.networking

import com.galnezo.reminderlist.util.logDebug

/**
 * Keeps [NetworkConnectivity] up to date with what [NetworkMonitor] reports.
 */
class NetworkChangeListener {

    fun onNetworkChanged(connected: Boolean) {
        logDebug { "network connected: $connected" }
        NetworkConnectivity.setConnected(connected)
    }
}
