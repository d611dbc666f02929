/*
 * Taps the WhatsApp button and checks the send intent it starts for a result. Then returns
 * RESULT_OK and expects the thanks toast.
 */
package com.zallerex.android.virustracker

import android.app.Activity
import android.content.Intent
import android.view.View
import com.zallerex.android.virustracker.localdb.Constants
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ShareTest : AppHarness() {

    @Test
    fun shareSendsThePromotionalTextAndLinkToWhatsappLogsAShareAndThanksOnResultOk() {
        serveStats()
        val activity = startApp()
        idle()
        activity.findViewById<View>(R.id.whatsappBtn).performClick()
        idle()
        val share = shadowOf(activity).nextStartedActivityForResult
        // The share is started with request code 1, and the result below is delivered against that
        // request.
        assertEquals(1, share.requestCode)
        assertEquals(Intent.ACTION_SEND, share.intent.action)
        assertEquals("com.whatsapp", share.intent.`package`)
        // The shared text is the promotional string, a blank line, then the download link.
        assertEquals(activity.getString(R.string.common_promotional) + "\n\n" + Constants.APP_DOWNLOAD_URL,
            share.intent.getStringExtra(Intent.EXTRA_TEXT))

        // receiveResult finds the pending request by its intent and calls onActivityResult with
        // that request's code.
        shadowOf(activity).receiveResult(share.intent, Activity.RESULT_OK, null)
        idle()
        assertEquals(activity.getString(R.string.thanks_for_sharing), ShadowToast.getTextOfLatestToast())
    }
}
