package com.galnezo.reminderlist.core.networking

/**
 * Whether the device has a network, as [NetworkChangeListener] last heard from [NetworkMonitor].
 * Until the first report it counts as connected, so a request is tried and fails on its own when
 * there is no network. Requests are not sent while it is false.
 */
object NetworkConnectivity {

    @Volatile
    private var connected = true

    fun isConnected(): Boolean = connected

    fun setConnected(connected: Boolean) {
        this.connected = connected
    }
}
