/*
 * Loads RSS feeds for the current app language, keeps only items that match a keyword list, and
 * publishes them through LiveData. startRssLoading picks the source list and starts progress, then
 * RssReader reports back through the RssCallback methods on this class. Each result path ends the
 * progress started in loadFeedForWebsites. A non-empty filtered result is saved in appSettings,
 * and that saved list is shown again when a load finds nothing or fails. Separately, logEvent
 * sends an analytics event when an article link is opened.
 */
package com.zallerex.android.virustracker.ui.rss

import android.os.Bundle

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.crazyhitty.chdev.ks.rssmanager.Channel
import com.crazyhitty.chdev.ks.rssmanager.RSS
import com.crazyhitty.chdev.ks.rssmanager.RssReader
import com.google.firebase.analytics.FirebaseAnalytics
import com.zallerex.android.virustracker.common.DeviceDataHelper
import com.zallerex.android.virustracker.common.ProgressData
import com.zallerex.android.virustracker.localdb.AppSettings
import com.zallerex.android.virustracker.localdb.Constants
import com.zallerex.android.virustracker.models.ErrorData
import com.zallerex.android.virustracker.models.ErrorEvent
import com.yariksoffice.lingver.Lingver

class RssViewModel(private val firebaseAnalytics: FirebaseAnalytics,
                   private val appSettings: AppSettings) : ViewModel(), RssReader.RssCallback {

    private val languager = Lingver.getInstance()

    /**
     * These are updated with postValue, which works from any thread.
     */
    val errorEvent = MutableLiveData<ErrorEvent>()
    val errorData = MutableLiveData<ErrorData>()
    val rssList = MutableLiveData<ArrayList<Channel.Item>>()
    val progressData = ProgressData()

    private var reader = RssReader(this)

    fun startRssLoading() {

        val locale = languager.getLocale()

        // Both "iw" and "he" are checked because either code can stand for Hebrew in a Locale.
        val isHebrew = locale.language == "iw" || locale.language == "he"

        // The stored source list is replaced on every call, so it always follows the current
        // language.
        if (isHebrew) appSettings.rssSourceList = Constants.ISRAELI_RSS_SITES
        else appSettings.rssSourceList = Constants.GLOBAL_RSS_SITES

        // no stored sources, default to global rss list
        val listToLoad = if (appSettings.rssSourceList.isNullOrEmpty()) {
            Constants.GLOBAL_RSS_SITES
        } else {
            appSettings.rssSourceList
        }
        loadFeedForWebsites(listToLoad)
    }

    private fun loadFeedForWebsites(list: ArrayList<String>) {
        progressData.startProgress()
        // runCatching only catches exceptions thrown while loadFeeds is called; failures while
        // reading feeds arrive later through unableToReadRssFeeds.
        val successfullyCalled = runCatching {
            reader.loadFeeds(list)
        }
        if (successfullyCalled.isSuccess.not()) {
            progressData.endProgress()
            errorEvent.postValue(ErrorEvent.FAILURE)
        }

    }

    /**
     * Items from every feed are filtered and merged into one list, so a feed with no matching
     * items adds nothing.
     */
    override fun rssFeedsLoaded(list: List<RSS>?) {
        errorEvent.postValue(ErrorEvent.NO_ERROR)
        list?.let {

            val newList = arrayListOf<Channel.Item>()

            it.forEach { item ->
                item.channel.items.let { items ->

                    if(!items.isNullOrEmpty()){
                        val relatedItems = searchForRelatedItems(items)
                        if (relatedItems.isNotEmpty()) newList.addAll(relatedItems)
                    }

                }
            }

            if(newList.isNotEmpty()) {
                // If no feed produced a match, the last saved list is posted instead of an empty
                // one.
                rssList.postValue(ArrayList(newList))
                appSettings.lastRssNewsList = newList
            }
            else rssList.postValue(appSettings.lastRssNewsList)

            progressData.endProgress()
        }
    }

    /**
     * Matching is a case-sensitive substring test on the title or description, and the break adds
     * an item only once. For example, a title containing two keywords yields one entry.
     */
    private fun searchForRelatedItems(items: List<Channel.Item>): ArrayList<Channel.Item> {

        val coronaRelatedItems = arrayListOf<Channel.Item>()

      items.forEach { item ->
            for (keyWord in Constants.KEYWORDS_TO_SEARCH_RSS_LIST) {
                if(item.title?.contains(keyWord) == true || item.description?.contains(keyWord) == true){
                    coronaRelatedItems.add(item)
                    break
                }
              }
          }

        return coronaRelatedItems
    }

    /**
     * Reports the error and still shows the last saved list, so the screen keeps its earlier
     * content.
     */
    override fun unableToReadRssFeeds(errorMessage: String?) {
        progressData.endProgress()
        errorData.postValue(ErrorData.RssFeedNotLoaded(errorMessage))
        rssList.postValue(appSettings.lastRssNewsList)
    }

    /**
     * Exceptions from destroy are ignored, so calling this more than once does not crash.
     */
    fun destroyRssReader(){
        try {
            reader.destroy()
        }catch (e:Exception){}

    }

    /**
     * The device details go in under a Constants key as a Serializable, and the item id is set to
     * the device's IPv4 address.
     */
    fun logEvent(eventName: String){

        val deviceDetails = DeviceDataHelper.constructDeviceDetails(languager.getLocale())
        val bundle = Bundle().apply {
            putString(FirebaseAnalytics.Param.CONTENT_TYPE, "text")
            putString(FirebaseAnalytics.Param.ITEM_ID, deviceDetails.ipv4Address)
            putString(FirebaseAnalytics.Param.ITEM_NAME, "Opened article link:$eventName")
            putSerializable(Constants.FIRESTORE_DEVICE_DETAILS_OBJECT, deviceDetails)
        }
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle)

    }
}
