/*
 * Finds the latest case counts for the screen. It first reads one shared realtime-database record,
 * and it scrapes a stats page with Jsoup when that record is missing, stale, unreadable or not
 * newer than the copy saved in AppSettings. Every result reaches the UI through result and is
 * saved locally, and scraped results are also written back to the shared record for later reads.
 * Failures and feedback acknowledgements go out through errorEvent, and progressData brackets the
 * network steps with start and end calls. Remote config values and the instance id are requested
 * once, when the view model is created.
 */
package com.zallerex.android.virustracker.ui.main

import android.annotation.SuppressLint
import android.os.Build
import android.os.Bundle
import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.zallerex.android.virustracker.R
import com.zallerex.android.virustracker.common.DateTimeUtils
import com.zallerex.android.virustracker.common.DeviceDataHelper
import com.zallerex.android.virustracker.common.ProgressData
import com.zallerex.android.virustracker.localdb.AppSettings
import com.zallerex.android.virustracker.localdb.Constants
import com.zallerex.android.virustracker.models.Complaint
import com.zallerex.android.virustracker.models.ErrorEvent
import com.zallerex.android.virustracker.models.LastVirusState
import com.zallerex.android.virustracker.models.RemoteConfigData
import com.zallerex.android.virustracker.models.VirusState
import com.zallerex.android.virustracker.networking.ApiService
import com.yariksoffice.lingver.Lingver
import java.text.ParseException
import java.text.SimpleDateFormat
import java.time.ZoneId
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.ResponseBody
import org.jsoup.Jsoup
import org.jsoup.nodes.Document
import org.jsoup.nodes.Element
import org.jsoup.select.Elements
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MainViewModel(private val apiService: ApiService,
                    private val appSettings: AppSettings,
                    private val remoteConfig: FirebaseRemoteConfig,
                    private val firebaseDatabase: FirebaseDatabase,
                    private val firebaseAnalytics: FirebaseAnalytics) : ViewModel() {

    /**
     * Can change more than once per load: the cached value is posted first, then the value from
     * the database or the scrape.
     */
    val result = MutableLiveData<VirusState?>()
    /**
     * Carries failures and also the THANKS_FOR_YOUR_REVIEW acknowledgement, so observers must tell
     * them apart by value.
     */
    val errorEvent = MutableLiveData<ErrorEvent?>()
    val progressData = ProgressData()
    val remoteConfigData = MutableLiveData<RemoteConfigData>()
    /**
     * A Realtime Database reference, not a Firestore one, whatever the constant's name says. It is
     * read once per load by loadDataFromFirestoreProcess and overwritten whole by
     * publishRealtimeResults.
     */
    val databaseRef = firebaseDatabase.getReference(Constants.FIRESTORE_LAST_VIRUS_STATE_DOCUMENT_ID)
    /**
     * Parent node for feedback; each push() adds a child under a new generated key, so complaints
     * never overwrite one another.
     */
    val complaintsRef = firebaseDatabase.getReference(Constants.FIRESTORE_COMPLAINTS_COLLECTION)
    val languager = Lingver.getInstance()
    /**
     * Stays null until the instance-id task finishes. The same value is copied into
     * DeviceDataHelper.instanceId.
     */
    private var instanceId: String? = null

    /**
     * Neither request is awaited, so early observers may find remoteConfigData still empty and
     * instanceId still null.
     */
    init {
        viewModelScope.launch {
            loadRemoteConfig()
        }
        getInstanceId()
    }

    private fun getInstanceId() {
        FirebaseInstanceId.getInstance().instanceId
                .addOnSuccessListener {
                    instanceId = it.id
                    DeviceDataHelper.instanceId = instanceId
                }.addOnFailureListener {
                    instanceId = FirebaseInstanceId.getInstance().instanceId.toString()
                    DeviceDataHelper.instanceId = instanceId
                }
    }

    /**
     * Defaults are set first, so getString has fallback values when the fetch fails. The
     * completion listener runs on success and on failure alike and posts whatever values are
     * active at that time.
     */
    suspend fun loadRemoteConfig() = withContext(Dispatchers.IO) {
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults)
        remoteConfig.fetchAndActivate().addOnCompleteListener {
            val infoUrl = remoteConfig.getString(Constants.REMOTE_CONFIG_INFO_LINK_TAG)
            val infoTitle = remoteConfig.getString(Constants.REMOTE_CONFIG_MORE_INFO_LINK_TITLE_TAG)
            val moreInfoUrl = remoteConfig.getString(Constants.REMOTE_CONFIG_MORE_INFO_LINK_TAG)
            val lastVersion = remoteConfig.getString(Constants.REMOTE_CONFIG_LAST_VERSION_TAG)
            val remoteData = RemoteConfigData(infoTitle, infoUrl, moreInfoUrl, lastVersion)
            remoteConfigData.postValue(remoteData)
        }
    }

    fun loadDataFromFirestore() {
        viewModelScope.launch {
            loadDataFromFirestoreProcess()
        }
    }

    /**
     * Reads the record once, then picks a case. A missing record, a null or old publishTime, a
     * record no newer than the cache, or a cancelled read each falls back to loadHtmlAndHarvest.
     * Only a fresh, newer record is posted and cached.
     */
    suspend fun loadDataFromFirestoreProcess() = withContext(Dispatchers.IO) {
        progressData.startProgress()
        databaseRef.addListenerForSingleValueEvent(object :ValueEventListener{
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                progressData.endProgress()
                val lastVirusState = dataSnapshot.getValue(LastVirusState::class.java)
                if (lastVirusState!=null) {
                    val pubDateObj = lastVirusState.publishTime
                    // Example: a record published ten minutes ago counts as old and triggers a
                    // re-scrape; the return skips the freshness check below.
                    if (pubDateObj==null||DateTimeUtils.isAtleast5MinutesAgo(pubDateObj)) {
                        Log.d("wow", "firebaseDatabase document isAtleast5MinutesAgo  -> loadHtmlAndHarvest")
                        loadHtmlAndHarvest()
                        return
                    }

                    val currentData = appSettings.lastStatusResponse
                    val currentDataDate = currentData?.date
                    // Compares the record's publish time with the date of the cached state.
                    // Example: cached 12:00 and published 12:03 gives a post and cache update;
                    // published 11:58 gives a re-scrape instead.
                    if (currentDataDate==null||pubDateObj.after(currentDataDate)) {
                        Log.d("wow", "firebaseDatabase document is fresh  -> document.get()$lastVirusState")
                        val virusState = lastVirusState.lastVirusState
                        result.postValue(virusState)
                        appSettings.lastStatusResponse = virusState
                    } else {
                        progressData.endProgress()
                        Log.d("wow", "firebaseDatabase pubDateObj==null  -> loadHtmlAndHarvest")
                        loadHtmlAndHarvest()
                    }
                } else {
                    progressData.endProgress()
                    Log.d("wow", "firebaseDatabase document==null  -> loadHtmlAndHarvest")
                    loadHtmlAndHarvest()
                }
            }

            // Any cancelled or denied read falls back to scraping, so the screen can still update
            // without database access.
            override fun onCancelled(p0: DatabaseError) {
                progressData.endProgress()
                Log.d("wow", "firebaseDatabase failure  -> loadHtmlAndHarvest")
                loadHtmlAndHarvest()
            }
        })
    }

    private fun loadHtmlAndHarvest() {
        viewModelScope.launch {
            loadHtmlAndHarvestProcess()
        }
    }

    /**
     * Posts the cached state before the request so the screen has data while the page loads.
     * enqueue returns at once, and all further work happens in the callback.
     */
    suspend fun loadHtmlAndHarvestProcess() = withContext(Dispatchers.IO) {
        progressData.startProgress()
        loadLastDataFromAppSettings()
        Log.d("wow", "loadHtmlAndHarvest start")
        apiService.getStatsPage().enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                progressData.endProgress()
                if (response.isSuccessful) {
                    try {
                        response.body()?.let {
                            val html = it.string()
                            val document = Jsoup.parse(html)
                            // The counters are read by position: first confirmed, then deaths, then
                            // recovered; fewer than three matches throws an index error, caught below.
                            val elements = document.getElementsByClass("maincounter-number")
                            // getDate and the scrape helpers index into the page without bounds
                            // checks; a changed page layout throws IndexOutOfBoundsException,
                            // handled by the catch below.
                            val date = getDate(document)

                            date?.let {
                                    Log.d("wow", "loadHtmlAndHarvest loaded")
                                    val virusState = VirusState(
                                            confirmed = scrape1stNumber(elements),
                                            deaths = scrape2ndNumber(elements),
                                            recovered = scrape3rdNumber(elements),
                                            date = date)
                                    result.postValue(virusState)
                                    appSettings.lastStatusResponse = virusState
                                    // Runs only after a successful scrape, so the shared record is
                                    // refreshed only from data this device parsed.
                                    publishRealtimeResults(virusState)
                            }
                        }
                    } catch (e: IndexOutOfBoundsException) {
                        // A page without the content block or the three counters
                        errorEvent.postValue(ErrorEvent.UNSUCCESSFUL_RESPONSE)
                    }
                } else {
                    Log.d("wow", "loadHtmlAndHarvest failed")
                    errorEvent.postValue(ErrorEvent.UNSUCCESSFUL_RESPONSE)
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                Log.d("wow", "loadHtmlAndHarvest BIG failed")
                progressData.endProgress()
                errorEvent.postValue(ErrorEvent.FAILURE)
            }

        })
    }

    private fun publishRealtimeResults(virusState: VirusState) {
        val deviceDetails = DeviceDataHelper.constructDeviceDetails(languager.locale)
        // Date() is this device's clock at publish time; later reads compare this value as
        // publishTime.
        val newVirusState = LastVirusState(virusState, deviceDetails, Date())
        databaseRef.setValue(newVirusState).addOnSuccessListener {
            Log.d("wow", "publishRealtimeResults success")
        }.addOnFailureListener {
            Log.d("wow", "publishRealtimeResults fail")
        }
    }

    /**
     * Does nothing when no state has been cached yet.
     */
    fun loadLastDataFromAppSettings() {
        appSettings.lastStatusResponse?.let {
            result.postValue(it)
        }
    }

    /**
     * Parses text shaped like full month name, day, year and 24-hour time followed by GMT.
     * Unparseable text gives the current time instead of an error, so a scrape whose date fails to
     * parse still counts as just updated.
     */
    @SuppressLint("SimpleDateFormat")
    fun String.getDateWithServerTimeStamp(): Date {
        // The page gives English month names and GMT, whatever the app's language and time zone.
        val sdf = SimpleDateFormat("MMMM dd, yyyy, HH:mm 'GMT'", Locale.ENGLISH)
        // ZoneId exists on Android only from API 26 on; both branches set the same GMT zone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            sdf.timeZone = TimeZone.getTimeZone(ZoneId.of("GMT"))
        } else {
            sdf.timeZone = TimeZone.getTimeZone("GMT")
        }
        return try {
            sdf.parse(this)
        } catch (e: ParseException) {
            Date()
        }
    }

    private fun getDate(document: Document): Date? {
        // The third div of the page content holds the "Last updated" line
        val e: Element = document.getElementsByClass("content-inner").get(0).getElementsByTag("div")[2]
        // Takes only the div's first child node, expected to be the text "\nLast updated: "
        // followed by the date.
        val childNode = e.childNode(0).toString()

        // The prefix is removed only on an exact match, including the leading newline; any other
        // text reaches the parser unchanged and falls back to the current time.
        val innerText = childNode.replace("\nLast updated: ", "")
        return innerText.getDateWithServerTimeStamp()
    }

    /**
     * Returns the counter's text exactly as the page shows it, without number parsing. The three
     * scrape helpers differ only in the counter index.
     */
    private fun scrape1stNumber(elements: Elements): String? {
        var el = elements[0]
        el = el.getElementsByTag("span")[0]
        return el.childNode(0).toString()
    }

    private fun scrape2ndNumber(elements: Elements): String? {
        var el = elements[1]
        el = el.getElementsByTag("span")[0]
        return el.childNode(0).toString()
    }

    private fun scrape3rdNumber(elements: Elements): String? {
        var el = elements[2]
        el = el.getElementsByTag("span")[0]
        return el.childNode(0).toString()
    }

    /**
     * Both success and failure post THANKS_FOR_YOUR_REVIEW, so the user sees the same
     * acknowledgement either way.
     */
    fun postFeedback(feedback: String, rate: Float) {
        val deviceDetails = DeviceDataHelper.constructDeviceDetails(languager.locale)
        val complaint = Complaint(feedback = feedback, rate = rate, deviceDetails = deviceDetails)
        complaintsRef.push().setValue(complaint).addOnSuccessListener {
            Log.d("wow", "postFeedback success")
            errorEvent.postValue(ErrorEvent.THANKS_FOR_YOUR_REVIEW)
        }.addOnFailureListener {
            Log.d("wow", "postFeedback fail")
            errorEvent.postValue(ErrorEvent.THANKS_FOR_YOUR_REVIEW)
        }
    }

    /**
     * Logs a standard SHARE analytics event that carries the device's ipv4Address as item id and
     * the full device details object as a serializable extra.
     */
    fun onShareEvent() {
        val deviceDetails = DeviceDataHelper.constructDeviceDetails(languager.locale)
        val bundle = Bundle()
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "text")
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, deviceDetails.ipv4Address)
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "${deviceDetails.device} Shared coronaVirusApp")
        bundle.putSerializable(Constants.FIRESTORE_DEVICE_DETAILS_OBJECT, deviceDetails)
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SHARE, bundle)
    }
}
