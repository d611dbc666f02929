package com.zallerex.android.virustracker

import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import com.airbnb.lottie.LottieAnimationView
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoadingTest : AppHarness() {

    @Test
    fun loaderFadesInWhileAViewModelLoadsAndOutWhenItEnds() {
        serveStats()
        pages["/coronavirus/"]!!.setBodyDelay(1, TimeUnit.SECONDS)
        app.sendStickyBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        val controller = Robolectric.buildActivity(MainActivity::class.java).create()
        val activity = controller.get()
        // Robolectric plays an endless Lottie loop only twice: keep the loader animating as on a device.
        activity.findViewById<LottieAnimationView>(R.id.mainActPb).repeatCount = 1000
        val loader = activity.findViewById<View>(R.id.mainActPbLayout)
        var shown = false
        loader.viewTreeObserver.addOnGlobalLayoutListener { shown = shown || loader.visibility == View.VISIBLE }
        controller.start().postCreate(null).resume().visible()

        idleUntil { shownText(activity, R.id.numberOfViruses).isNotEmpty() && loader.visibility == View.GONE }
        assertTrue(shown)
    }
}
