package com.zallerex.android.virustracker

import android.view.View
import java.util.concurrent.TimeUnit
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoadingTest : AppHarness() {

    @Test
    fun loaderFadesInWhileLoadingAndOutWhenDone() {
        serveStats()
        pages["/coronavirus/"]!!.setBodyDelay(1, TimeUnit.SECONDS)
        val activity = startApp()
        val loader = activity.findViewById<View>(R.id.mainActPbLayout)
        idleUntil { loader.visibility == View.VISIBLE }
        idleUntil { shownText(activity, R.id.numberOfViruses).isNotEmpty() && loader.visibility == View.GONE }
    }
}
