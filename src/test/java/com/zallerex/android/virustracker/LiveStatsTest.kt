/*
 * Tests where the main screen's statistics come from: the scraped page, the local cache or the
 * LastVirusState snapshot in the realtime database. The first test scrapes the stub page, then
 * changes the published snapshot and lets the next scheduled load show it without a second
 * request. The second pins the parsed update time under a foreign language and zone. The third
 * calls MainViewModel directly to check the snapshot's age rule and its comparison with the cache.
 */
package com.zallerex.android.virustracker

import com.google.firebase.database.FirebaseDatabase
import com.zallerex.android.virustracker.localdb.AppSettings
import com.zallerex.android.virustracker.models.DeviceDetails
import com.zallerex.android.virustracker.models.LastVirusState
import com.zallerex.android.virustracker.models.VirusState
import com.zallerex.android.virustracker.ui.main.MainViewModel
import com.yariksoffice.lingver.Lingver
import java.time.Instant
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LiveStatsTest : AppHarness() {

    private val database get() = FirebaseDatabase.getInstance().getReference("LastVirusState")
    private val settings get() = AppSettings(app.getSharedPreferences("User", 0))

    /**
     * The instant the stub page's update time must parse to, whatever the device locale and zone.
     */
    private val updated = Date.from(Instant.parse("2020-03-20T14:05:00Z"))

    /**
     * Publishes a snapshot written minutesAgo minutes in the past; for example, 4 gives now minus
     * 240000 ms. The inner state's date is the current time.
     */
    private fun publish(cases: String, minutesAgo: Long) = database.setValue(
        LastVirusState(VirusState(cases, "1", "2", Date()), DeviceDetails(), Date(System.currentTimeMillis() - minutesAgo * 60000)))

    @Test
    fun scrapesTheStatsPageShowsCachesAndPublishesItThenReloadsFromTheFreshSnapshot() {
        serveStats()
        val activity = startApp()
        idleUntil { shownText(activity, R.id.numberOfViruses) == "245,627" }
        assertEquals("10,048", shownText(activity, R.id.numberOfDead))
        assertEquals("88,468", shownText(activity, R.id.numberOfTookCare))
        // The scrape also caches its result in the User preferences, with the parsed update time.
        assertEquals(updated, settings.lastStatusResponse!!.date)
        assertEquals("245,627", settings.lastStatusResponse!!.virusCases)

        // The scraped figures were published to the database together with the device's details.
        val published = readDatabase("LastVirusState", LastVirusState::class.java)!!
        assertEquals("88,468", published.lastVirusState!!.tookCare)
        assertNotNull(published.deviceDetails!!.model)

        // The next load, 19 s on, finds the snapshot under five minutes old and newer than the cache.
        published.lastVirusState!!.virusCases = "300,000"
        database.setValue(published)
        // 19.1 s of looper time moves the clock past the next scheduled load.
        idle(19100)
        idleUntil { shownText(activity, R.id.numberOfViruses) == "300,000" }
        // Still one request: the reload took its figure from the database, not from the page.
        assertEquals(1, server.requestCount)
    }

    @Test
    fun readsTheLastUpdatedTimeAsEnglishAndGmtWhateverTheAppLanguageAndTimeZone() {
        serveStats()
        // Neither default is English or GMT, so getting the expected instant shows the parse sets
        // its own locale and zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Jerusalem"))
        Lingver.getInstance().setLocale(app, Locale.GERMANY)
        startApp()
        idleUntil { settings.lastStatusResponse != null }
        assertEquals(updated, settings.lastStatusResponse!!.date)
    }

    @Test
    fun usesTheSnapshotOnlyWhenUnderFiveMinutesOldAndNewerThanTheCache() {
        serveStats()
        // No activity is started; the view model comes from Koin, so only the loads below run.
        val viewModel = GlobalContext.get().get<MainViewModel>()
        fun load(): String? {
            // Clearing result lets the wait tell this load's answer from the last one. Waiting for
            // progress to return to false means the load has also ended.
            viewModel.result.value = null
            viewModel.loadDataFromFirestore()
            idleUntil { viewModel.result.value != null && viewModel.progressData.value == false }
            return viewModel.result.value!!.virusCases
        }
        // Four minutes old, with no cache: the snapshot is used and the server is never asked.
        publish("1,000", 4)
        assertEquals("1,000", load())
        assertEquals(0, server.requestCount)

        // Six minutes old is too stale, so the page is scraped and 245,627 comes from the stub.
        publish("2,000", 6)
        assertEquals("245,627", load())
        assertEquals(1, server.requestCount)

        // A cache dated one minute ahead is newer than any snapshot written now, so even a
        // one-minute-old snapshot is passed over.
        settings.lastStatusResponse = VirusState("3,000", "1", "2", Date(System.currentTimeMillis() + 60000))
        publish("4,000", 1)
        idleUntil { load() == "245,627" }
        // The second request is the scrape that the newer cache forced.
        assertEquals(2, server.requestCount)
    }
}
