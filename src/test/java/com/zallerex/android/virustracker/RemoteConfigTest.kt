/*
 * Checks the remote-config values that MainFragment's view model posts when only the defaults
 * apply: the info link and its title, the more-info link and the latest-version URL.
 */
package com.zallerex.android.virustracker

import androidx.lifecycle.ViewModelProvider
import com.zallerex.android.virustracker.localdb.Constants
import com.zallerex.android.virustracker.ui.main.MainFragment
import com.zallerex.android.virustracker.ui.main.MainViewModel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RemoteConfigTest : AppHarness() {

    @Test
    fun defaultsReachMainFragmentAsLinkTargetsAndTheVersionCheckUrl() {
        serveStats()
        val activity = startApp()
        val fragment = activity.supportFragmentManager.fragments.last() as MainFragment
        val config = ViewModelProvider(fragment).get(MainViewModel::class.java).remoteConfigData
        // remoteConfigData stays null until the config has been fetched or its defaults applied.
        idleUntil { config.value != null }
        assertEquals(Constants.HOW_TO_PROTECT_URL, config.value!!.infoLink)
        assertEquals(activity.getString(R.string.how_to_protect_yourself_against_the_virus), config.value!!.infoLinkTitle)
        assertEquals(Constants.BASE_WEBSITE_URL, config.value!!.moreInfoLink)
        // The version check URL is the app's Firebase site followed by /latest_version.json.
        assertEquals(Constants.APP_FIREBASE_WEBSITE + "/latest_version.json", config.value!!.lastVersion)
    }
}
