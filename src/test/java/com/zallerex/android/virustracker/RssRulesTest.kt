/*
 * Tests the news rules through RssViewModel and RssNewsAdapter directly: which items pass the
 * keyword filter, how sortDate orders them, and which site list a Hebrew locale reads.
 */
package com.zallerex.android.virustracker

import com.yariksoffice.lingver.Lingver
import com.zallerex.android.virustracker.localdb.Constants
import com.zallerex.android.virustracker.ui.rss.RssNewsAdapter
import com.zallerex.android.virustracker.ui.rss.RssViewModel
import java.util.Locale
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RssRulesTest : AppHarness() {

    @Test
    fun keepsItemsWithAKeywordInTitleOrDescriptionAndSortsUnreadableDatesLastInAnyLanguage() {
        Constants.GLOBAL_RSS_SITES.apply { clear(); add(server.url("/feed.xml").toString()) }
        // Five items: a Corona title, a lowercase coronavirus description, a link only, an
        // unreadable date, and an all-caps CORONA title with an unrelated description.
        pages["/feed.xml"] = MockResponse().setBody("""<rss><channel>
            <item><title>Corona update</title><pubDate>Tue, 3 Mar 2020 10:00:00 +0000</pubDate></item>
            <item><description>coronavirus spreads</description><pubDate>Mon, 2 Mar 2020 10:00:00 +0000</pubDate></item>
            <item><link>https://news.example/empty</link><pubDate>Sun, 1 Mar 2020 10:00:00 +0000</pubDate></item>
            <item><title>Coronavirus live</title><pubDate>yesterday</pubDate></item>
            <item><title>CORONA</title><description>Sunny weather</description><pubDate>Sun, 1 Mar 2020 09:00:00 +0000</pubDate></item>
            </channel></rss>""")
        val viewModel = GlobalContext.get().get<RssViewModel>()
        viewModel.startRssLoading()
        idleUntil { viewModel.rssList.value != null }
        val items = viewModel.rssList.value!!
        // The three with Corona or corona are kept, in feed order. The link-only item and the
        // all-caps one are dropped.
        assertEquals(listOf("Corona update", null, "Coronavirus live"), items.map { it.title })

        // Feeds give English dates whatever the device language.
        Locale.setDefault(Locale.GERMANY)
        // Reversing first makes sure sortDate really reorders the list rather than leaving the
        // feed order unchanged.
        items.reverse()
        RssNewsAdapter(object : RssNewsAdapter.RssNewsAdapterListener {
            override fun onRssNewsItemClicked(newsItem: com.crazyhitty.chdev.ks.rssmanager.Channel.Item) {}
        }).sortDate(items)
        // From the reversed order (live, untitled, update), sortDate gives 2 March, then 3 March,
        // with the unreadable yesterday last, even under a German default.
        assertEquals(listOf(null, "Corona update", "Coronavirus live"), items.map { it.title })
    }

    @Test
    fun hebrewLocaleReadsTheIsraeliSites() {
        Constants.ISRAELI_RSS_SITES.apply { clear(); add(server.url("/il.xml").toString()) }
        // iw is the legacy Java code for Hebrew; Lingver's locale decides which site list is
        // loaded.
        Lingver.getInstance().setLocale(app, Locale("iw", "IL"))
        GlobalContext.get().get<RssViewModel>().startRssLoading()
        idleUntil { requested.isNotEmpty() }
        // The Israeli feed path is the only one to reach the mock server.
        assertEquals(listOf("/il.xml"), requested)
    }
}
