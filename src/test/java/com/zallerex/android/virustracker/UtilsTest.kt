/*
 * Tests the app's common helpers under Robolectric. It covers AppSettings with empty preferences
 * and DeviceDataUtils address formats over the host's real network interfaces. It also covers the
 * five-minute edge in DateTimeUtils, the shared text size from TextViewUtils, and what two
 * AnimationUtils animations leave on a view. The animation tests move the main looper's clock
 * forward with idle and then read the view.
 */
package com.zallerex.android.virustracker

import android.util.TypedValue
import android.view.View
import android.widget.TextView
import com.zallerex.android.virustracker.common.AnimationUtils
import com.zallerex.android.virustracker.common.DateTimeUtils
import com.zallerex.android.virustracker.common.DeviceDataUtils
import com.zallerex.android.virustracker.common.TextViewUtils
import com.zallerex.android.virustracker.localdb.AppSettings
import java.net.NetworkInterface
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowChoreographer

@RunWith(RobolectricTestRunner::class)
class UtilsTest : AppHarness() {

    @Test
    fun appSettingsWithNothingStoredGivesNoStateAndEmptyLists() {
        // Fresh preferences hold nothing, so each getter must give its empty default: null state
        // and empty lists.
        val settings = AppSettings(app.getSharedPreferences("User", 0))
        assertNull(settings.lastStatusResponse)
        assertTrue(settings.rssSourceList.isEmpty())
        assertTrue(settings.lastRssNewsList.isEmpty())
    }

    @Test
    fun deviceDataUtilsGivesUpperCaseColonMacsAndAddressesOfTheAskedFamily() {
        NetworkInterface.getNetworkInterfaces().toList().forEach {
            // Each MAC must be empty or upper-case hex pairs joined by colons, e.g.
            // "0A:1B:2C:3D:4E:5F".
            assertTrue(DeviceDataUtils.getMACAddress(it.name).matches(Regex("^$|^([0-9A-F]{2}:)*[0-9A-F]{2}$")))
        }
        assertTrue(DeviceDataUtils.getIPAddress(true).matches(Regex("^$|^\\d+\\.\\d+\\.\\d+\\.\\d+$")))
        val ipv6 = DeviceDataUtils.getIPAddress(false)
        // An IPv6 address must have no '%' zone suffix and be upper case, e.g. "FE80::1".
        assertTrue(ipv6.isEmpty() || (ipv6.contains(':') && !ipv6.contains('%') && ipv6 == ipv6.uppercase()))
    }

    @Test
    fun fiveMinutesAgoIsTheEdge() {
        val now = System.currentTimeMillis()
        // A date exactly 300000 ms back passes; the clock moving on during the call only makes it
        // older.
        assertTrue(DateTimeUtils.isAtleast5MinutesAgo(Date(now - 5 * 60000)))
        // 2 s short of five minutes fails, and so does a date in the future.
        assertFalse(DateTimeUtils.isAtleast5MinutesAgo(Date(now - 5 * 60000 + 2000)))
        assertFalse(DateTimeUtils.isAtleast5MinutesAgo(Date(now + 60000)))
    }

    @Test
    fun eachLongTextLowersTheSharedSizeThenTheScaledDensityComesOff() {
        val metrics = app.resources.displayMetrics
        val views = arrayListOf("abc", "abcdefghijkl").map { TextView(app).apply { text = it } }
        TextViewUtils.setTextViewSize(app, ArrayList(views), 20f)
        // With one 3-character and one 12-character text, both views get 20 sp minus 6 minus the
        // scaled density; e.g. at scaledDensity 1 that is 13 sp, or 13 px at density 1.
        val expected = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20f - 6f - metrics.scaledDensity, metrics)
        views.forEach { assertEquals(expected, it.textSize, 0.01f) }
    }

    @Test
    fun fadeInAndThenOutHidesTheViewOnlyAfterTheFadeIn() {
        // Frames follow the looper's clock in 50 ms steps, as on a device, instead of running each
        // animation through at once.
        ShadowChoreographer.setPaused(true)
        val view = TextView(app)
        AnimationUtils.fadeInAndThenOut(view)
        // 45 steps of 50 ms is 2.25 s, by which the view must be fully faded in and still visible.
        repeat(45) { idle(50) }
        assertEquals(View.VISIBLE, view.visibility)
        assertEquals(1f, view.alpha, 0.02f)
        // 50 more steps (4.75 s in all) must end with the view GONE.
        repeat(50) { idle(50) }
        assertEquals(View.GONE, view.visibility)
    }

    @Test
    fun countUpEndsOnTheShownNumberWithoutSeparators() {
        val view = TextView(app).apply { text = "1,200" }
        AnimationUtils.countUpTextView(view)
        // After 500 ms the count-up has ended on the shown number, read without separators:
        // "1,200" becomes "1200".
        idle(500)
        assertEquals("1200", view.text.toString())
    }
}
