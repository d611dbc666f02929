/*
 * Checks what a plain start sets up. That covers Koin with the main view model, a Lingver locale
 * and the red status and navigation bars. It also covers a NetworkChangeReceiver registered for
 * connectivity changes and the network state handed to the main fragment.
 */
package com.zallerex.android.virustracker

import android.content.Intent
import android.net.ConnectivityManager
import androidx.core.content.ContextCompat
import com.yariksoffice.lingver.Lingver
import com.zallerex.android.virustracker.common.DeviceDataHelper
import com.zallerex.android.virustracker.ui.main.MainFragment
import com.zallerex.android.virustracker.ui.main.MainViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest : AppHarness() {

    @Test
    fun startsKoinLingverAndTheMainScreenWithTheNetworkState() {
        serveStats()
        // Cleared first, so the wait at the end shows the id is set during this start.
        DeviceDataHelper.instanceId = null
        val activity = startApp()

        assertNotNull(GlobalContext.get().getOrNull<MainViewModel>())
        assertNotNull(Lingver.getInstance().locale)
        assertEquals(ContextCompat.getColor(activity, R.color.dark_red), activity.window.statusBarColor)
        assertEquals(ContextCompat.getColor(activity, R.color.darker2_red), activity.window.navigationBarColor)
        val fragment = activity.supportFragmentManager.fragments.last() as MainFragment
        // Robolectric lists every receiver registered on the application; one must be the network
        // receiver for CONNECTIVITY_ACTION.
        assertTrue(shadowOf(app).registeredReceivers.any {
            it.broadcastReceiver is NetworkChangeReceiver && it.intentFilter.hasAction(ConnectivityManager.CONNECTIVITY_ACTION)
        })
        // True because the sticky broadcast sent by startApp reports Robolectric's default
        // network, which is connected.
        assertTrue(fragment.isConnected)
        // No Play services here: the instance-id request fails and its failure path sets the id.
        idleUntil { DeviceDataHelper.instanceId != null }
    }
}
