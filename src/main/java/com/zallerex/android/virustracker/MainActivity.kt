/*
 * Hosts the app's screens in one container, swapping between the main and feed fragments and
 * handling their callbacks for links, messages, loading state and sharing. A connectivity receiver
 * is registered at creation. Each reported change toggles an offline snackbar, is passed to the
 * shown fragment when it is a NetworkingFragment, and hides the loader when offline. User-facing
 * texts are sent through GoogleTrans to the current Lingver language, and the untranslated text is
 * used when the result is null or empty. Sharing targets WhatsApp with a generic send fallback,
 * and a successful share result shows a thank-you toast.
 */
package com.zallerex.android.virustracker

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager.CONNECTIVITY_ACTION
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.Toast
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.snackbar.Snackbar
import com.prathameshmore.toastylibrary.Toasty
import com.zallerex.android.virustracker.common.AndroidBarsManager
import com.zallerex.android.virustracker.common.AnimationUtils
import com.zallerex.android.virustracker.custom_views.NetworkingFragment
import com.zallerex.android.virustracker.localdb.Constants
import com.zallerex.android.virustracker.ui.main.MainFragment
import com.zallerex.android.virustracker.ui.rss.RssFragment
import com.xd.commander.translatetool.GoogleTrans
import com.xd.commander.translatetool.OnTransSuccess
import com.yariksoffice.lingver.Lingver
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import saschpe.android.customtabs.CustomTabsHelper
import saschpe.android.customtabs.WebViewFallback

class MainActivity : FragmentActivity(), MainFragment.MainFragmentListener, RssFragment.RssFragmentListener, NetworkChangeReceiver.ConnectivityReceiverListener {

    /**
     * Registered in onCreate and unregistered in onDestroy, so the broadcast registration lives
     * exactly as long as the activity.
     */
    private var receiver: NetworkChangeReceiver? = null

    private var languager: Lingver? = null

    private lateinit var toasty: Toasty

    /**
     * Holds only the most recent offline snackbar, which is the one a later connected event
     * dismisses.
     */
    private var snackBar: Snackbar? = null

    /**
     * Created with the no-argument constructor while the activity is built on the main thread, so
     * its timeout runs on that thread and can touch views.
     */
    private val loadingTimeout = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.main_activity)
        initNetworkChangedReceiver()
        initUi()
    }

    /**
     * Reached both from the receiver's callback and from updateNetworkState right after a fragment
     * swap, so a freshly shown fragment also learns the current state.
     */
    override fun onNetworkConnectionChanged(isConnected: Boolean) {
        showNetworkMessage(isConnected)
        val currentFragment = getShownFragment()
        if (currentFragment is NetworkingFragment) {
            currentFragment.setNetworkState(isConnected)
        }

        if (!isConnected) {
            onLoading(false)
        }
    }

    private fun initNetworkChangedReceiver() {
        receiver = NetworkChangeReceiver()
        registerReceiver(receiver, IntentFilter(CONNECTIVITY_ACTION))
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(receiver)
    }

    override fun onResume() {
        super.onResume()
        // Set on every resume so the receiver's callbacks reach this instance again after it comes
        // back to the foreground.
        NetworkChangeReceiver.setConnectivityReceiverListener(this)
    }

    /**
     * CLEAR_TASK together with NEW_TASK discards the current task and starts the launch activity
     * fresh, so this activity and its fragments are rebuilt from scratch.
     */
    override fun restartApp() {
        val i = packageManager
            .getLaunchIntentForPackage(packageName)
        i?.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        i?.addCategory(Intent.CATEGORY_HOME)
        i?.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        i?.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(i)
    }

    private fun initUi() {
        languager = Lingver.getInstance()
        toasty = Toasty(this)
        // Inside run, this is the Window, which is the first argument; the two colors come from
        // the activity context.
        window.run {
            AndroidBarsManager.setColor(
                this
                ,ContextCompat.getColor(this@MainActivity, R.color.dark_red),
                ContextCompat.getColor(this@MainActivity, R.color.darker2_red)
            )
        }
        showMainFragment()
    }

    override fun showMainFragment() {
        showFragment(MainFragment.newInstance())
        updateNetworkState()
    }

    override fun showRssFragment() {
        showFragment(RssFragment.newInstance())
        updateNetworkState()
    }

    /**
     * Does nothing when the receiver is missing or isConnected() yields null; otherwise it replays
     * the state as if a change had just arrived.
     */
    private fun updateNetworkState() {
        receiver?.isConnected()?.let {
            onNetworkConnectionChanged(it)
        }
    }

    /**
     * Only the enter and pop-exit animations are set. No back stack is added, so Back is handled
     * by onBackPressed. commitNow applies the replace synchronously, which lets updateNetworkState
     * find the new fragment straight away.
     */
    private fun showFragment(fragment: Fragment) {
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(R.anim.anim_in, 0, 0, R.anim.anim_out)
            .replace(R.id.container, fragment)
            .commitNow()
    }

    /**
     * Needs at least one attached fragment, because last() throws on an empty list;
     * showMainFragment in onCreate makes sure one exists before any network callback.
     */
    private fun getShownFragment(): Fragment {
        return supportFragmentManager.fragments.last()
    }

    /**
     * When no Custom Tabs browser is available, WebViewFallback opens the URL instead.
     */
    override fun openLink(url: String) {
        val customTabsIntent = CustomTabsIntent.Builder().addDefaultShareMenuItem()
            .setToolbarColor(ContextCompat.getColor(this, R.color.dark_red))
            .setShowTitle(true)
            .build()
        CustomTabsHelper.addKeepAliveExtra(this, customTabsIntent.intent)
        CustomTabsHelper.openCustomTab(
            this,
            customTabsIntent,
            Uri.parse(url),
            WebViewFallback()
        )
    }

    /**
     * Parses RFC 822 style stamps such as "Tue, 3 Mar 2020 10:15:00 +0100", where the Z field
     * takes the numeric offset. Any parse failure, including a wrong day name or a missing offset,
     * returns null instead of throwing.
     */
    fun String.getDateWithServerTimeStamp(): Date? {
        // Day and month names are English whatever the app locale.
        val dateFormat = SimpleDateFormat(
            "EEE, d MMM yyyy HH:mm:ss Z",
            Locale.ENGLISH
        )
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                dateFormat.timeZone = TimeZone.getTimeZone(TimeZone.getDefault().toZoneId())
            } else {
                dateFormat.timeZone = TimeZone.getTimeZone("GMT")
            }
            return dateFormat.parse(this)
        } catch (e: Exception) {
            return null
        }
    }

    /**
     * Translation is asynchronous: the toast appears only when out is called, and an empty
     * translation falls back to the original message.
     */
    override fun showMessage(message: String) {
        GoogleTrans.build()
            .with(message)
            .setTo(languager?.language)
            .into(object : OnTransSuccess {
                override fun out(it: String?) {
                    val output = if (it.isNullOrEmpty()) {
                        message
                    } else {
                        it
                    }
                    toasty.warningToasty(this@MainActivity, output, Toast.LENGTH_LONG, Gravity.BOTTOM)
                }
            })
    }

    private fun showNetworkMessage(isConnected: Boolean) {
        if (!isConnected) {
            // LENGTH_INDEFINITE keeps the snackbar visible until a connected event dismisses it.
            snackBar = Snackbar.make(findViewById(R.id.mainLayout), getString(R.string.u_r_offline), Snackbar.LENGTH_INDEFINITE)
            snackBar?.show()
        } else {
            snackBar?.dismiss()
        }
    }

    /**
     * Shows or hides the shared loader overlay.
     */
    override fun onLoading(isLoading: Boolean) {
        if (isLoading) {
            AnimationUtils.fadeInWithDuration(findViewById(R.id.mainActPbLayout), 200L)
            findViewById<LottieAnimationView>(R.id.mainActPb).playAnimation()
            // Hide the loader after a timeout in case loading never reports completion; an earlier
            // load's timeout is dropped so that it can't hide this one.
            loadingTimeout.removeCallbacksAndMessages(null)
            loadingTimeout.postDelayed(object : Runnable {
                override fun run() {
                    onLoading(false)
                }

            }, Constants.MAX_LOADING_TIME_MS)
        } else {
            // Hides only while the animation is running and the layout is not GONE, so repeated
            // false calls from the timeout, from network loss or from fragments are harmless.
            if (findViewById<LottieAnimationView>(R.id.mainActPb).isAnimating &&
                findViewById<FrameLayout>(R.id.mainActPbLayout).visibility != View.GONE) {
                findViewById<LottieAnimationView>(R.id.mainActPb).pauseAnimation()
                AnimationUtils.fadeOutWithDelay(findViewById(R.id.mainActPbLayout), Constants.SMALL_DELAY_MS)
            }
        }

    }

    /**
     * Builds the share text as the translated promotion, or the untranslated one when the
     * translation is empty, followed by a blank line and the download URL; for example, "Try it"
     * becomes "Try it\n\n" plus the URL.
     */
    override fun openWhatsapp() {
        GoogleTrans.build()
            .with(getString(R.string.common_promotional))
            .setTo(languager?.language)
            .into(object : OnTransSuccess {
                override fun out(it: String) {
                    val output = if (!it.isNullOrEmpty()) {
                        it
                    } else {
                        getString(R.string.common_promotional)
                    } + "\n\n" + Constants.APP_DOWNLOAD_URL
                    startWhatsappIntent(output)
                }
            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both share paths use this request code, so a successful WhatsApp share and a successful
        // generic share each show the thank-you toast.
        if (resultCode == Activity.RESULT_OK && requestCode == Constants.ON_SHARE_WHATSAPP_ACTIVITY_RESULT_REQ_CODE) {
            GoogleTrans.build()
                .with(getString(R.string.thanks_for_sharing))
                .setTo(languager?.language)
                .into(object : OnTransSuccess {
                    override fun out(it: String?) {
                        val output = if (!it.isNullOrEmpty()) {
                            it
                        } else {
                            getString(R.string.thanks_for_sharing)
                        }
                        toasty.successToasty(this@MainActivity, output, Toast.LENGTH_LONG, Gravity.BOTTOM)
                    }
                })
        }
    }

    override fun showThankYouMsg() {
        GoogleTrans.build()
            .with(getString(R.string.thanks_for_feedback))
            .setTo(languager?.language)
            .into(object : OnTransSuccess {
                override fun out(it: String?) {
                    val output = if (!it.isNullOrEmpty()) {
                        it
                    } else {
                        getString(R.string.thanks_for_feedback)
                    }
                    toasty.successToasty(this@MainActivity, output, Toast.LENGTH_LONG, Gravity.BOTTOM)
                }
            })
    }

    /**
     * setPackage limits the send to WhatsApp. When it is not installed, startActivityForResult
     * throws ActivityNotFoundException and the same text is sent with no package set, so the
     * system picks a handler.
     */
    private fun startWhatsappIntent(text: String) {
        val whatsappIntent = Intent(Intent.ACTION_SEND)
        whatsappIntent.type = "text/plain"
        whatsappIntent.setPackage("com.whatsapp")
        whatsappIntent.putExtra(Intent.EXTRA_TEXT, text)
        try {
            startActivityForResult(whatsappIntent, Constants.ON_SHARE_WHATSAPP_ACTIVITY_RESULT_REQ_CODE)
        } catch (ex: ActivityNotFoundException) {
            val sendIntent = Intent()
            sendIntent.action = Intent.ACTION_SEND
            sendIntent.putExtra(Intent.EXTRA_TEXT, text)
            sendIntent.type = "text/plain"
            startActivityForResult(sendIntent, Constants.ON_SHARE_WHATSAPP_ACTIVITY_RESULT_REQ_CODE)
        }

    }

    /**
     * Since fragments are not on a back stack, Back on the feed screen returns to the main screen,
     * and Back anywhere else gets the default behaviour.
     */
    override fun onBackPressed() {
        if (getShownFragment() is RssFragment) {
            showMainFragment()
        } else {
            super.onBackPressed()
        }
    }

}
