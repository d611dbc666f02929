/*
 * Opens the main fragment again and again until the rating dialog appears, and checks that this
 * happens on the seventh session. Then submits a two-star rating with feedback and reads the
 * stored complaint back from the database.
 */
package com.zallerex.android.virustracker

import android.view.View
import android.widget.EditText
import android.widget.RatingBar
import com.codemybrainsout.ratingdialog.RatingDialog
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class RatingTest : AppHarness() {

    @Test
    fun feedbackFromTheSeventhSessionIsStoredAsAComplaintAndThanked() {
        serveStats()
        val activity = startApp()
        var sessions = 1
        // Each showMainFragment counts as one session; startApp was the first.
        while (ShadowDialog.getLatestDialog() !is RatingDialog) {
            activity.showMainFragment()
            sessions++
        }
        assertEquals(7, sessions)
        val dialog = ShadowDialog.getLatestDialog() as RatingDialog
        // Sets the rating the complaint should carry, then fills in and submits the feedback form.
        dialog.findViewById<RatingBar>(com.codemybrainsout.ratingdialog.R.id.dialog_rating_rating_bar)!!.rating = 2f
        dialog.findViewById<EditText>(com.codemybrainsout.ratingdialog.R.id.dialog_rating_feedback)!!.setText("More countries please")
        dialog.findViewById<View>(com.codemybrainsout.ratingdialog.R.id.dialog_rating_button_feedback_submit)!!.performClick()
        idleUntil { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.thanks_for_feedback) }

        // The complaints node maps generated keys to entries; single() requires exactly one to
        // have been written.
        val complaints = readDatabase("complaints", Map::class.java)
        val complaint = complaints!!.values.single() as Map<*, *>
        assertEquals("More countries please", complaint["feedback"])
        assertEquals(2.0, complaint["rate"])
        // The device details record the country of the default locale, which is US here.
        assertEquals(java.util.Locale.US.country, (complaint["deviceDetails"] as Map<*, *>)["country"])
    }
}
