/*
 * Switches Robolectric's active network between connected and disconnected Wi-Fi. Checks that the
 * main screen shows the offline text and stops loading while offline, then hides the text and
 * loads again once back online.
 */
package com.zallerex.android.virustracker

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import com.google.firebase.database.FirebaseDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo

@RunWith(RobolectricTestRunner::class)
class OfflineTest : AppHarness() {

    private fun setConnected(connected: Boolean) {
        val state = if (connected) NetworkInfo.State.CONNECTED else NetworkInfo.State.DISCONNECTED
        val detailed = if (connected) NetworkInfo.DetailedState.CONNECTED else NetworkInfo.DetailedState.DISCONNECTED
        val manager = app.getSystemService(ConnectivityManager::class.java)
        // The receiver reads activeNetworkInfo.isConnected, so this info alone decides what it
        // reports.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(detailed, ConnectivityManager.TYPE_WIFI, 0, true, state))
        // An ordinary broadcast, delivered to the receiver the app registered at start.
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        idle(1000)
    }

    @Test
    fun offlineShowsTheSnackbarAndStopsRefreshingOnlineHidesItAndReloads() {
        serveStats()
        val activity = startApp()
        // The first load has ended: one request made and a figure shown.
        idleUntil { server.requestCount == 1 && shownText(activity, R.id.numberOfViruses).isNotEmpty() }
        val offline = activity.getString(R.string.u_r_offline)

        setConnected(false)
        assertTrue(texts(activity.findViewById(R.id.mainLayout)).contains(offline))
        // Nothing in the database, so any reload would have to ask the server.
        FirebaseDatabase.getInstance().getReference("LastVirusState").setValue(null)
        // With the database empty, any reload in these 40 s of looper time would hit the server,
        // so a count still at one shows reloading stopped.
        idle(40000)
        assertEquals(1, server.requestCount)

        setConnected(true)
        assertFalse(texts(activity.findViewById(R.id.mainLayout)).contains(offline))
        // Going back online must bring a second request within the wait.
        idleUntil { server.requestCount == 2 }
    }
}
