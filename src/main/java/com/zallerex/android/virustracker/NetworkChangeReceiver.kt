package com.zallerex.android.virustracker

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager

/**
 * Receives the system's connectivity broadcasts, keeps whether the device is connected and
 * passes each change to the listener set on the class.
 */
class NetworkChangeReceiver : BroadcastReceiver() {

    /**
     * Written only from onReceive, so it stays null until a broadcast arrives.
     */
    private var connected: Boolean? = null

    override fun onReceive(context: Context, intent: Intent) {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // No active network gives a null NetworkInfo, which counts as disconnected.
        val isConnected = connectivityManager.activeNetworkInfo?.isConnected == true
        connected = isConnected
        // Called on every broadcast, even when the state has not changed.
        listener?.onNetworkConnectionChanged(isConnected)
    }

    /**
     * Null until the first broadcast has arrived.
     */
    fun isConnected(): Boolean? = connected

    interface ConnectivityReceiverListener {
        fun onNetworkConnectionChanged(isConnected: Boolean)
    }

    companion object {
        /**
         * One listener for all instances: the last one set gets every change until it is replaced
         * or set to null.
         */
        private var listener: ConnectivityReceiverListener? = null

        fun setConnectivityReceiverListener(listener: ConnectivityReceiverListener?) {
            this.listener = listener
        }
    }
}
