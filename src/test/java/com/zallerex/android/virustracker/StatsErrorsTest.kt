/*
 * Checks that a 500 answer or a page without the counters gives the error_unsuccess toast while
 * the stats saved in settings stay on screen, and that an unreachable server gives error_failure.
 */
package com.zallerex.android.virustracker

import com.zallerex.android.virustracker.localdb.AppSettings
import com.zallerex.android.virustracker.models.VirusState
import java.util.Date
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class StatsErrorsTest : AppHarness() {

    @Test
    fun unsuccessfulAnswerOrAPageWithoutTheCountersShowsTheCachedStatsAndErrorUnsuccess() {
        // Saves stats under the "User" preferences before start, so "1,111" can only appear on
        // screen from this saved state.
        AppSettings(app.getSharedPreferences("User", 0)).lastStatusResponse = VirusState("1,111", "22", "333", Date())
        pages["/coronavirus/"] = MockResponse().setResponseCode(500)
        val activity = startApp()
        idleUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(activity.getString(R.string.error_unsuccess), ShadowToast.getTextOfLatestToast())
        assertEquals("1,111", shownText(activity, R.id.numberOfViruses))

        // A successful answer whose HTML holds none of the counters must also count as
        // unsuccessful, not as a failure.
        pages["/coronavirus/"] = MockResponse().setBody("<html><body>Down for maintenance</body></html>")
        // Clearing the last toast makes the next wait hold out for a new one instead of passing on
        // the old one.
        ShadowToast.reset()
        idle(19100)
        idleUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(activity.getString(R.string.error_unsuccess), ShadowToast.getTextOfLatestToast())
        assertEquals("1,111", shownText(activity, R.id.numberOfViruses))
    }

    @Test
    fun failedRequestShowsErrorFailure() {
        // With the server shut down the request cannot connect, which must give error_failure
        // rather than error_unsuccess.
        server.shutdown()
        val activity = startApp()
        idleUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(activity.getString(R.string.error_failure), ShadowToast.getTextOfLatestToast())
    }
}
