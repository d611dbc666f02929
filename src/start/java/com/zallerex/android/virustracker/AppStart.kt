/*
 * Boots the whole app under Robolectric with native graphics, waits until the cases figure appears
 * or a toast is raised, then prints every visible text and saves a PNG of the screen. The Firebase
 * provider and the sticky connectivity broadcast are set up before the activity is built. That way
 * Firebase is ready, and the connectivity receiver gets a state as soon as it registers.
 */
package com.zallerex.android.virustracker

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextSwitcher
import android.widget.TextView
import com.google.firebase.provider.FirebaseInitProvider
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

/**
 * Starts the app under Robolectric as Android starts it, waits for the first figures and prints
 * the main screen; run by the README's start command, not by the test run.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {

    @Test
    fun start() {
        // Android creates the manifest's content providers and keeps the sticky connectivity
        // broadcast before any activity starts.
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "com.zallerex.android.virustracker.firebaseinitprovider")
        RuntimeEnvironment.getApplication().sendStickyBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

        val cases = activity.findViewById<TextSwitcher>(R.id.numberOfViruses)
        // Thirty seconds at most; after that the screen is captured in whatever state it has
        // reached.
        val deadline = System.currentTimeMillis() + 30000
        // Stops as soon as the cases switcher shows text or any toast appears, and that toast's
        // text is printed below. Each pass runs pending main-looper work, then sleeps so
        // background loads can progress.
        while ((cases.currentView as TextView).text.isEmpty() && ShadowToast.getLatestToast() == null &&
            System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(100)
        }
        // One more idle runs whatever the last result posted, so the printed texts and the picture
        // match.
        shadowOf(Looper.getMainLooper()).idle()
        ShadowToast.getTextOfLatestToast()?.let { println("toast: $it") }

        val root = activity.window.decorView
        printTexts(root)
        // setup() has already laid out the decor view, so the bitmap has the full window size.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/main-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen saved to target/main-screen.png")
    }

    private fun printTexts(view: View) {
        // A hidden view skips its whole subtree, so gone layouts and invisible children print
        // nothing.
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotEmpty()) {
            // A TextView without an id is printed under its parent's id, so text in an unnamed
            // child, such as one inside a TextSwitcher, still gets a name.
            val name = if (view.id != View.NO_ID) view.resources.getResourceEntryName(view.id) else (view.parent as View).resources.getResourceEntryName((view.parent as View).id)
            println("$name: ${view.text}")
        }
        if (view is ViewGroup) (0 until view.childCount).forEach { printTexts(view.getChildAt(it)) }
    }
}
