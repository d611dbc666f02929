/*
 * Clicks the site name, the date, the logo and the info button on the main screen, and checks the
 * URL each one opens.
 */
package com.zallerex.android.virustracker

import android.content.Intent
import android.view.View
import com.zallerex.android.virustracker.localdb.Constants
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LinksTest : AppHarness() {

    @Test
    fun textsLogoAndInfoButtonOpenTheirLinksInTheFallbackWithoutACustomTabsBrowser() {
        serveStats()
        val activity = startApp()
        // Clicks happen only after the first figure shows, once the screen's first load has
        // finished.
        idleUntil { shownText(activity, R.id.numberOfViruses).isNotEmpty() }
        fun open(id: Int): Intent {
            activity.findViewById<View>(id).performClick()
            // Robolectric records started activities instead of running them; each call takes the
            // next one off that queue, so one is expected per click.
            return shadowOf(activity).nextStartedActivity
        }
        assertEquals(Constants.BASE_WEBSITE_URL, open(R.id.worldometersWebsite).dataString)
        assertEquals(Constants.BASE_WEBSITE_URL, open(R.id.date).dataString)
        // The logo opens the search-by-country page, not the base site that the name and the date
        // open.
        assertEquals(Constants.SEARCH_BY_COUNTRY_URL, open(R.id.topLogo).dataString)
        val info = open(R.id.infoBtn)
        assertEquals(Intent.ACTION_VIEW, info.action)
        assertEquals(Constants.HOW_TO_PROTECT_URL, info.dataString)
    }
}
