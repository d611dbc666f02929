/*
 * Stores a cached VirusState, a list of RSS source strings and a cached list of feed items in
 * SharedPreferences, each as a JSON string made by one shared Gson instance. Each property setter
 * calls a generic set method that writes its key with apply(). Each getter reads the same key back
 * and uses a TypeToken so Gson can rebuild the generic element type. The list getters return a new
 * empty ArrayList when the key was never written, so callers can read before any write.
 */
package com.zallerex.android.virustracker.localdb

import android.content.SharedPreferences
import com.crazyhitty.chdev.ks.rssmanager.Channel
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zallerex.android.virustracker.models.VirusState

class AppSettings constructor(private val sharedPreferences: SharedPreferences) {

    val gson: Gson = Gson()

    // values are kept in sharedPreferences as json strings
    var lastStatusResponse: VirusState?
        set(value) = setLastStatusResponse(value)
        get() {
            val jsonPreferences: String? = sharedPreferences.getString(LAST_STATUS_RESPONSE, "")
            val dataType = object : TypeToken<VirusState>() {}.type
            // A missing key yields the default "", and Gson returns null for empty input, so this
            // getter gives null until a status has been saved.
            return gson.fromJson(jsonPreferences, dataType)
        }

    var rssSourceList: ArrayList<String>
        set(value) = setRssSourceList(value)
        get() {
            val jsonPreferences: String? = sharedPreferences.getString(RSS_SOURCE_LIST, "")
            val rssList = arrayListOf<String>()
            val dataType = object : TypeToken<List<String>>() {}.type
            // The "" default marks a never-written key; a saved empty list is stored as "[]" and
            // still parses to an empty result.
            if (jsonPreferences != "") {
                // Each read builds a new list, so changing the returned list does not change the
                // stored value until it is assigned back.
                rssList.addAll(gson.fromJson(jsonPreferences, dataType))
            }
            return rssList
        }

    var lastRssNewsList: ArrayList<Channel.Item>
        set(value) = setLastRssNewsList(value)
        get() {
            val jsonPreferences: String? = sharedPreferences.getString(LAST_RSS_NEWS_LIST, "")
            val lastNewsfeed = arrayListOf<Channel.Item>()
            val dataType = object : TypeToken<List<Channel.Item>>() {}.type
            if (jsonPreferences != "") {
                lastNewsfeed.addAll(gson.fromJson(jsonPreferences, dataType))
            }
            return lastNewsfeed
        }

    /**
     * T is unconstrained, but the getter reads this key back as Channel.Item, so anything written
     * here must serialize to that shape.
     */
    fun <T> setLastRssNewsList(list: List<T>) {
        val json: String = gson.toJson(list)
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so an immediate read sees the new value.
        sharedPreferences.edit().putString(LAST_RSS_NEWS_LIST, json).apply()
    }

    fun <T> setRssSourceList(list: List<T>) {
        val json: String = gson.toJson(list)
        sharedPreferences.edit().putString(RSS_SOURCE_LIST, json).apply()
    }

    fun <T> setLastStatusResponse(lastStatusResponse: T) {
        val json: String = gson.toJson(lastStatusResponse)
        sharedPreferences.edit().putString(LAST_STATUS_RESPONSE, json).apply()
    }
}

private const val LAST_STATUS_RESPONSE: String = "LAST_STATUS_RESPONSE"
private const val LAST_RSS_NEWS_LIST: String = "LAST_RSS_NEWS_LIST"
private const val RSS_SOURCE_LIST: String = "RSS_SOURCE_LIST"
private const val LAST_REMOTE_CONFIG_DATA_RESPONSE: String = "LAST_REMOTE_CONFIG_DATA_RESPONSE"
private const val IS_FIRST_TIME_SET_RSS: String = "IS_FIRST_TIME_SET_RSS"
