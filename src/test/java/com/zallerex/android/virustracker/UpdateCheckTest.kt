/*
 * Tests VersionUpdater.validateVersion against a version JSON served by the local server.
 * versionCode 2 opens a non-cancellable update dialog; its positive button starts an activity for
 * the JSON's url and leaves the dialog showing. versionCode 1 or a 404 shows no dialog. The check
 * helper serves the JSON and calls validateVersion. It then waits until the server has seen one
 * more request for it and idles a little longer, so the callback can reach the main thread.
 */
package com.zallerex.android.virustracker

import android.content.DialogInterface
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.zallerex.android.virustracker.common.VersionUpdater
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class UpdateCheckTest : AppHarness() {

    private fun check(activity: MainActivity, versionJson: MockResponse) {
        pages["/version.json"] = versionJson
        // Counting earlier requests lets the wait below tell this fetch apart from requests made
        // by earlier calls in the same test.
        val asked = requested.count { it == "/version.json" }
        VersionUpdater.validateVersion(activity, server.url("/version.json").toString())
        idleUntil { requested.count { it == "/version.json" } > asked }
        // The response is parsed and posted back only after the server has logged the request, so
        // 20 rounds of idling with 20 ms sleeps (about 0.4 s) give the callback time to run.
        repeat(20) { idle(); Thread.sleep(20) }
    }

    private fun version(code: Int) =
        MockResponse().setBody("""{"versionCode": $code, "url": "https://download.example/app.apk", "isCancellable": false}""")

    @Test
    fun higherVersionOpensTheUpdateDialogWhoseButtonOpensTheDownloadLink() {
        serveStats()
        val activity = startApp()
        check(activity, version(2))
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(activity.getString(R.string.update_avialable), dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        assertFalse(shadowOf(dialog).isCancelable)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals("https://download.example/app.apk", shadowOf(activity).nextStartedActivity.dataString)
        // The click opens the link but must not dismiss the dialog.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun equalVersionOrAFetchErrorShowsNothing() {
        serveStats()
        val activity = startApp()
        check(activity, version(1))
        assertNull(ShadowDialog.getLatestDialog())
        // A 404 makes the fetch fail, and an error must not bring up a dialog either.
        check(activity, MockResponse().setResponseCode(404))
        assertNull(ShadowDialog.getLatestDialog())
    }
}
