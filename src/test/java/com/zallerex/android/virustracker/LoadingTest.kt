package com.zallerex.android.virustracker

import android.view.View
import com.airbnb.lottie.LottieAnimationView
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoadingTest : AppHarness() {

    @Test
    fun loaderFadesInWhileAViewModelLoadsAndOutWhenItEnds() {
        serveStats()
        // A one-second body delay keeps the loader up long enough to be seen.
        pages["/coronavirus/"]!!.setBodyDelay(1, TimeUnit.SECONDS)
        var shown = false
        val activity = startApp { created ->
            // Robolectric plays an endless Lottie loop only twice: keep the loader animating as on a device.
            created.findViewById<LottieAnimationView>(R.id.mainActPb).repeatCount = 1000
            val loader = created.findViewById<View>(R.id.mainActPbLayout)
            // Recorded on each layout, because the loader may have faded out again before startApp
            // returns.
            loader.viewTreeObserver.addOnGlobalLayoutListener { shown = shown || loader.visibility == View.VISIBLE }
        }
        val loader = activity.findViewById<View>(R.id.mainActPbLayout)

        idleUntil { shownText(activity, R.id.numberOfViruses).isNotEmpty() && loader.visibility == View.GONE }
        assertTrue(shown)
    }
}
