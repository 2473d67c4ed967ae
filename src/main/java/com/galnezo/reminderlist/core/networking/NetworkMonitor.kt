/*
 * Turns the system's per-network callbacks into one connected flag by tracking the set of
 * available networks and, after each change, telling every listener whether that set is non-empty.
 * The singleton registers its callback once, on the first addListener call.
 */
package com.galnezo.reminderlist.core.networking

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkRequest
import com.galnezo.reminderlist.ReflogApp
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Tells its listeners whether any network is available, each time one becomes available or is
 * lost. The system callback is registered once, with the first listener.
 */
class NetworkMonitor private constructor() {

    private val listeners = CopyOnWriteArrayList<NetworkChangeListener>()
    /**
     * Guarded by its own lock in notifyListeners, since the system callbacks can arrive on a
     * different thread from addListener.
     */
    private val networks = HashSet<Network>()
    private var registered = false

    @Synchronized
    fun addListener(listener: NetworkChangeListener) {
        listeners.add(listener)
        // A later listener is only added, so it hears nothing until the next network change.
        if (registered) return
        registered = true
        val manager = ReflogApp.requireInstance()
            .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        manager.registerNetworkCallback(
            NetworkRequest.Builder().build(),
            object : ConnectivityManager.NetworkCallback() {
                override fun onAvailable(network: Network) {
                    notifyListeners { networks.add(network) }
                }

                override fun onLost(network: Network) {
                    notifyListeners { networks.remove(network) }
                }
            }
        )
    }

    private fun notifyListeners(change: () -> Unit) {
        val connected = synchronized(networks) {
            change()
            networks.isNotEmpty()
        }
        // Listeners are called outside the lock. With two networks in the set, losing one leaves
        // one, so every listener gets true.
        listeners.forEach { it.onNetworkChanged(connected) }
    }

    companion object {
        private val instanceLazy = lazy { NetworkMonitor() }

        fun getInstance(): NetworkMonitor = instanceLazy.value
    }
}
