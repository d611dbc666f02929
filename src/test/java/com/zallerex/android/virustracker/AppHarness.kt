/*
 * Base class for the Robolectric tests. Each test gets a fresh MockWebServer that answers from the
 * pages map, with its base URL in the server.url system property. It also gets an emptied
 * LastVirusState node and Firebase initialized as the manifest's provider would do it. startApp
 * drives MainActivity through its lifecycle, and the idle helpers advance the paused main looper
 * so posted and delayed work runs. After each test, the shared state that the app or a test
 * changes is reset: the receiver listener, locale, time zone and Koin.
 */
package com.zallerex.android.virustracker

import android.app.Application
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextSwitcher
import android.widget.TextView
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.firebase.provider.FirebaseInitProvider
import java.io.File
import java.time.Duration
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.CopyOnWriteArrayList
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Before
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Starts the app as Android does, against a MockWebServer reached through the server setting. */
abstract class AppHarness {

    val app: Application get() = RuntimeEnvironment.getApplication()
    val server = MockWebServer()
    /** What the server answers for each path; any other path gets a 404. */
    val pages = HashMap<String, MockResponse>()
    /**
     * Every path asked for, in order; a copy-on-write list because the dispatcher runs on the
     * server's threads while tests read it on the main thread.
     */
    val requested = CopyOnWriteArrayList<String>()

    @Before
    fun startHost() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                requested.add(request.path)
                return pages[request.path] ?: MockResponse().setResponseCode(404)
            }
        }
        // Set before the app starts, so the app can pick up the mock server's base URL, which ends
        // with a slash.
        System.setProperty("server.url", server.url("/").toString())
        // Empties the stats snapshot a previous test may have published, so each test starts
        // without one.
        FirebaseDatabase.getInstance().getReference("LastVirusState").setValue(null)
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "com.zallerex.android.virustracker.firebaseinitprovider")
    }

    @After
    fun stopHost() {
        // The listener is held in NetworkChangeReceiver's companion object and would otherwise
        // outlive this test's activity.
        NetworkChangeReceiver.setConnectivityReceiverListener(null)
        // Tests change the default locale and time zone; passing null makes TimeZone fall back to
        // the system default.
        Locale.setDefault(Locale.US)
        TimeZone.setDefault(null)
        // The app starts Koin globally; stopping it lets the next test's app start it again.
        stopKoin()
        server.shutdown()
    }

    /** Runs [beforeStart] on the created activity, before it starts; then as setup() does. */
    fun startApp(beforeStart: (MainActivity) -> Unit = {}): MainActivity {
        // Sticky, so the receiver the app registers later still gets a connectivity broadcast at
        // once.
        app.sendStickyBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        val controller = Robolectric.buildActivity(MainActivity::class.java).create()
        // beforeStart sees the views after onCreate, before start, resume and the first layout, so
        // listeners it adds catch that layout.
        beforeStart(controller.get())
        return controller.start().postCreate(null).resume().visible().get()
    }

    fun serveStats() {
        // Only the statistics path is served; the figures the tests expect, such as 245,627 cases,
        // come from this saved page.
        pages["/coronavirus/"] = MockResponse().setBody(File("stubs/site/coronavirus/index.html").readText())
    }

    /**
     * The text last set on a TextSwitcher: Robolectric's ViewAnimator shadow keeps its own displayed
     * child, so the framework's TextSwitcher writes every text to the same child, its "next" view.
     */
    fun shownText(activity: MainActivity, id: Int) = (activity.findViewById<TextSwitcher>(id).nextView as TextView).text.toString()

    fun idle(millis: Long = 50) {
        // Moves the looper clock forward by millis and runs every task due by then, delayed ones
        // included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
    }

    fun idleUntil(condition: () -> Boolean) {
        // Fifteen seconds of real time. The condition is rechecked after each 50 ms looper step
        // and 20 ms sleep, which give background threads time to finish.
        val deadline = System.currentTimeMillis() + 15000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "timed out" }
            idle()
            Thread.sleep(20)
        }
    }

    /**
     * The single-value listener is called through the main looper, so one idle step runs before
     * value is read; if it hasn't fired by then, null is returned.
     */
    fun <T> readDatabase(path: String, type: Class<T>): T? {
        var value: T? = null
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                value = snapshot.getValue(type)
            }

            override fun onCancelled(error: DatabaseError) {}
        })
        idle()
        return value
    }

    /**
     * Collects the text of every TextView in the tree, hidden ones included, depth first; views of
     * other kinds add nothing.
     */
    fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
