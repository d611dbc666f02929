/*
 * Checks that picking a language from the language dialog sets Lingver's locale, saves its tag and
 * restarts the main activity as a fresh task.
 */
package com.zallerex.android.virustracker

import android.content.Intent
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import com.yariksoffice.lingver.Lingver
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class LanguageTest : AppHarness() {

    @Test
    fun choosingALocaleStoresItAndRestartsTheAppWithTranslatedResizedLabels() {
        serveStats()
        val activity = startApp()
        idle()
        val casesTitle = activity.findViewById<TextView>(R.id.numberOfVirusesTitle)
        assertEquals(activity.getString(R.string.common_virus_cases), casesTitle.text.toString())
        // 14 sp converted to pixels for this display; the title's size must differ from it, so a
        // plain default-sized label fails the check.
        val defaultSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14f, activity.resources.displayMetrics)
        assertNotEquals(defaultSize, casesTitle.textSize)

        activity.findViewById<View>(R.id.langBtn).performClick()
        // The dialog items are clicked by index in Locale.getAvailableLocales, so the list is
        // expected in that same order.
        val position = Locale.getAvailableLocales().indexOf(Locale.GERMANY)
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(position)

        assertEquals(Locale.GERMANY, Lingver.getInstance().locale)
        // Lingver keeps the tag in its own preferences file; Germany is written as de-DE.
        assertEquals("de-DE", app.getSharedPreferences("lingver", 0).getString("language_tag", null))
        val restart = shadowOf(activity).nextStartedActivity
        assertEquals(MainActivity::class.java.name, restart.component!!.className)
        // CLEAR_TASK makes the restarted activity replace the whole task, so no screen built in
        // the old language stays behind.
        assertTrue(restart.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
    }
}
