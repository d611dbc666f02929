/*
 * Holds app-wide constants in one companion object: site URLs, timing values in milliseconds,
 * Remote Config and Firestore key names, ad identifiers, and the RSS keyword and source lists.
 */
package com.zallerex.android.virustracker.localdb

class Constants {

    companion object {
        const val BASE_SERVER_URL: String = "https://www.worldometers.info/"
        const val BASE_WEBSITE_URL: String = BASE_SERVER_URL + "coronavirus/"
        /**
         * 4 * 4 * 60000 = 960000 ms, which is 16 minutes; the toLong() widens after the Int
         * multiply, which is small enough not to overflow.
         */
        const val CACHE_EXPIRATION: Long = 4 * 4 * (60 * 1000).toLong()
        const val ONE_SECOND_DELAY_MS: Long = 1000
        /**
         * 1900 - 100 = 1800 ms.
         */
        const val MORE_THAN_ONE_SEC_DELAY_MS: Long = 1900 - 100
        const val MEDIUM_DELAY_MS: Long = 400
        const val MAX_LOADING_TIME_MS: Long = 8000
        const val APP_DOWNLOAD_URL = "https://tracker-app.example/download.html"
        const val APP_FIREBASE_WEBSITE = "https://tracker-app.example"
        const val HOW_TO_PROTECT_URL =
            "https://www.theguardian.com/world/2020/feb/25/how-to-protect-yourself-from-coronavirus"
        const val REFRESH_DATA_RATE_MS = 19000.toLong() // 19 sec
        const val MAIN_VIEW_PAGER_ITEM_COUNT = 2
        const val GOOGLE_STORE_BASE_URL = "https://play.google.com/store/apps/details?id="
        const val SMALL_DELAY_MS: Long = 200
        const val ON_SHARE_WHATSAPP_ACTIVITY_RESULT_REQ_CODE: Int = 1
        /**
         * Appends the "#countries" fragment to the coronavirus page URL.
         */
        const val SEARCH_BY_COUNTRY_URL =
            BASE_WEBSITE_URL + "#countries"
        const val AD_MOB_UNIT_ID = "ca-app-pub-0000000000000000~0000000000/0000000000"
        // Firebase Remote Config keys
        const val REMOTE_CONFIG_INFO_LINK_TAG = "info_link"
        const val REMOTE_CONFIG_MORE_INFO_LINK_TAG = "more_info_link"
        const val REMOTE_CONFIG_MORE_INFO_LINK_TITLE_TAG = "info_link_title"
        const val REMOTE_CONFIG_LAST_VERSION_TAG = "latest_version_json"
        // firestore constants:
        const val FIRESTORE_VIRUS_STATE_COLLECTION = "VirusState"
        const val FIRESTORE_COMPLAINTS_COLLECTION = "complaints"
        const val FIRESTORE_LAST_VIRUS_STATE_DOCUMENT_ID = "LastVirusState"
        const val FIRESTORE_LAST_VIRUS_STATE_PUBLISH_TIME_OBJECT = "publishTime"
        const val FIRESTORE_LAST_VIRUS_STATE_OBJECT = "virusState"
        const val FIRESTORE_DEVICE_DETAILS_OBJECT = "device_details"
        const val AD_MOB_APP_ID = "ca-app-pub-0000000000000000~0000000000"

        /**
         * These lists are val, not const, because collections cannot be const; each is a single
         * mutable ArrayList, so any caller that edits it changes it for every later reader.
         */
        val KEYWORDS_TO_SEARCH_RSS_LIST =
            arrayListOf(
                "corona",
                "Corona",
                "Coronavirus",
                "coronavirus",
                "קורונה",
                "הקורונה",
                "בקורונה",
                "לקורונה"
            )

        val ISRAELI_RSS_SITES =
            arrayListOf(
                "https://rcs.mako.co.il/rss/31750a2610f26110VgnVCM1000005201000aRCRD.xml",
                "https://www.haaretz.co.il/cmlink/1.1617539",
                "https://www.health.gov.il/Pages/RssListForPageList.aspx"
            )
        val GLOBAL_RSS_SITES =
            arrayListOf(
                "http://mynews13.com/services/contentfeed.fl%7Corlando%7Cnews%7Cworld.landing.rss",
                "https://www.medlineplus.gov/feeds/topics/coronavirusinfections.xml"
            )
    }
}
