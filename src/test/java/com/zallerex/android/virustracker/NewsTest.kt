/*
 * Drives the news screen end to end against a one-feed RSS stub: which items are kept, their
 * order, how each row shows them, the cached list used when the feed can't be read, tapping an
 * item, and leaving the screen. serveFeed replaces the shared global feed list with the mock
 * server's URL and is called before startApp in each test.
 */
package com.zallerex.android.virustracker

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zallerex.android.virustracker.localdb.AppSettings
import com.zallerex.android.virustracker.localdb.Constants
import com.zallerex.android.virustracker.ui.main.MainFragment
import com.zallerex.android.virustracker.ui.rss.RssFragment
import com.zallerex.android.virustracker.ui.rss.RssNewsAdapter
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * Three items. Only the two mentioning corona should be kept. The first has an escaped br tag in
 * its description, and one has an author while another has a category.
 */
const val FEED = """<?xml version="1.0"?><rss version="2.0"><channel><title>World</title>
<item><title>Coronavirus cases rise</title><link>https://news.example/2</link><pubDate>Tue, 3 Mar 2020 10:00:00 +0000</pubDate>
<description>Numbers grow&lt;br /&gt; fast</description><author>Reporter</author></item>
<item><title>Weather</title><link>https://news.example/x</link><pubDate>Mon, 2 Mar 2020 11:00:00 +0000</pubDate><description>Sunny</description></item>
<item><title>Health advice</title><link>https://news.example/1</link><pubDate>Mon, 2 Mar 2020 09:00:00 +0000</pubDate>
<description>New corona advice</description><category>Health</category></item>
</channel></rss>"""

@RunWith(RobolectricTestRunner::class)
class NewsTest : AppHarness() {

    /**
     * Returns the recycler at once; its news adapter is only set once loading ends.
     */
    private fun openNews(activity: MainActivity): RecyclerView {
        activity.findViewById<View>(R.id.rssBtn).performClick()
        return activity.findViewById(R.id.rssFragRecycler)
    }

    /**
     * Lays the list out at a fixed 480 by 2000 px so rows are bound, then reads title, description
     * and source from each row, top to bottom.
     */
    private fun rows(recycler: RecyclerView): List<List<String>> {
        recycler.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        recycler.layout(0, 0, 480, 2000)
        return (0 until recycler.childCount).map { i ->
            listOf(R.id.rssTitle, R.id.rssDescription, R.id.rssSource).map { recycler.getChildAt(i).findViewById<TextView>(it).text.toString() }
        }
    }

    private fun serveFeed() {
        serveStats()
        Constants.GLOBAL_RSS_SITES.apply { clear(); add(server.url("/feed.xml").toString()) }
        pages["/feed.xml"] = MockResponse().setBody(FEED)
    }

    @Test
    fun newsListsTheVirusItemsByDateAndCachesThem() {
        serveFeed()
        val activity = startApp()
        val recycler = openNews(activity)
        // Right after opening, the news adapter isn't in place yet.
        assertFalse(recycler.adapter is RssNewsAdapter)
        idleUntil { recycler.adapter is RssNewsAdapter && recycler.adapter!!.itemCount == 2 }
        // Oldest first: the 2 March item comes before the 3 March one. The br tag is dropped, and
        // the source is the category where there is one, otherwise the author.
        assertEquals(listOf(
            listOf("Health advice", "New corona advice", "Health"),
            listOf("Coronavirus cases rise", "Numbers grow fast", "Reporter")), rows(recycler))
        // Both kept items are also saved as the cached news list.
        assertEquals(2, AppSettings(app.getSharedPreferences("User", 0)).lastRssNewsList.size)
    }

    @Test
    fun unreadableFeedShowsTheErrorAndTheCachedList() {
        serveFeed()
        // With no page for the feed, the server answers 404.
        pages.remove("/feed.xml")
        // The cache holds one map with only a title, enough for a row once the feed fails.
        AppSettings(app.getSharedPreferences("User", 0)).setLastRssNewsList(listOf(mapOf("title" to "Cached corona news")))
        val activity = startApp()
        val recycler = openNews(activity)
        idleUntil { recycler.adapter is RssNewsAdapter && recycler.adapter!!.itemCount == 1 }
        assertEquals(activity.getString(R.string.rss_feed_error), ShadowToast.getTextOfLatestToast())
        assertEquals("Cached corona news", rows(recycler)[0][0])
    }

    @Test
    fun tappingANewsItemOpensItsLink() {
        serveFeed()
        val activity = startApp()
        val recycler = openNews(activity)
        idleUntil { recycler.adapter is RssNewsAdapter && recycler.adapter!!.itemCount == 2 }
        // Lays out the rows so child views exist to click.
        rows(recycler)
        // Child 1 is the second row, the 3 March item.
        recycler.getChildAt(1).performClick()
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://news.example/2", opened.dataString)
    }

    @Test
    fun closeOrBackOnTheNewsReturnsToTheMainScreenAndBackThereLeaves() {
        serveFeed()
        val activity = startApp()
        openNews(activity)
        // Close pops the news screen; idle lets the fragment transaction run.
        activity.findViewById<View>(R.id.closeBtn).performClick()
        idle()
        assertTrue(activity.supportFragmentManager.fragments.last() is MainFragment)
        openNews(activity)
        assertTrue(activity.supportFragmentManager.fragments.last() is RssFragment)
        // Back on the news screen returns to the main fragment and keeps the activity. A second
        // back, on the main screen, finishes it.
        activity.onBackPressed()
        assertTrue(activity.supportFragmentManager.fragments.last() is MainFragment)
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
