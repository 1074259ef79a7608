/*
 * Turns connectivity broadcasts into one of three listener calls. After register, each broadcast
 * reads the current active network. With no listener set, broadcasts are ignored.
 */
package com.dralatro.live.education.util

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager

/** Tells its listener when the connection turns to WiFi, to mobile data or goes away. */
class BoyNetworkReceiver : BroadcastReceiver() {

    private var listener: NetworkChangedOnConnectivityListener? = null

    fun setOnConnectivityListener(listener: NetworkChangedOnConnectivityListener?) {
        this.listener = listener
    }

    fun register(context: Context) {
        context.registerReceiver(this, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
    }

    fun unregister(context: Context) {
        // Unregistering a receiver that is not registered throws IllegalArgumentException.
        // Swallowing it lets unregister run twice or before register.
        try {
            context.unregisterReceiver(this)
        } catch (e: IllegalArgumentException) {
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        val info = cm?.activeNetworkInfo
        when {
            // A network that is present but not connected counts as disabled. Any connected type
            // other than WiFi goes to onNetworkMobileEnable.
            info == null || !info.isConnected -> listener?.onNetworkDisable()
            info.type == ConnectivityManager.TYPE_WIFI -> listener?.onNetworkWiFiEnable()
            else -> listener?.onNetworkMobileEnable()
        }
    }

    interface NetworkChangedOnConnectivityListener {
        fun onNetworkWiFiEnable()
        fun onNetworkMobileEnable()
        fun onNetworkDisable()
    }
}
