/*
 * Shows the counts of virus cases, deaths and recoveries in three text switchers, driven by a view
 * model whose LiveData results, loading flags, error events and remote config are observed here
 * and handed to small handlers or to the host activity through MainFragmentListener. Setup runs in
 * onViewCreated in a fixed order: rating prompt, observers, default strings, machine translation
 * of the labels, language picker, then click handlers. A Handler reruns the loadData runnable
 * after each result, so refreshing continues while results arrive and the network is connected,
 * and losing the network cancels the pending run. Picking a language saves the locale and asks the
 * host to restart.
 */
package com.zallerex.android.virustracker.ui.main

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextSwitcher
import android.widget.TextView
import android.widget.ViewSwitcher
import androidx.core.content.ContextCompat
import androidx.core.view.children
import androidx.lifecycle.Observer
import com.codemybrainsout.ratingdialog.RatingDialog
import com.hardik.clickshrinkeffect.applyClickShrink
import com.zallerex.android.virustracker.R
import com.zallerex.android.virustracker.common.AnimationUtils
import com.zallerex.android.virustracker.common.TextViewUtils
import com.zallerex.android.virustracker.common.VersionUpdater
import com.zallerex.android.virustracker.custom_views.NetworkingFragment
import com.zallerex.android.virustracker.localdb.Constants
import com.zallerex.android.virustracker.models.ErrorEvent
import com.zallerex.android.virustracker.models.RemoteConfigData
import com.zallerex.android.virustracker.models.VirusState
import com.xd.commander.translatetool.GoogleTrans
import com.xd.commander.translatetool.OnTransSuccess
import com.yariksoffice.lingver.Lingver
import `in`.galaxyofandroid.spinerdialog.SpinnerDialog
import java.util.Locale
import java.util.Random
import kotlinx.android.synthetic.main.main_fragment.*
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Also acts as the ViewFactory for its own text switchers, so makeView builds their children.
 */
class MainFragment : NetworkingFragment(), ViewSwitcher.ViewFactory,
    NetworkingFragment.NetworkingFragmentListener {
    /**
     * Set in onAttach and cleared in onDetach, so every call goes through ?. and does nothing
     * while detached.
     */
    private var listener: MainFragmentListener? = null
    private var languager: Lingver? = null
    private lateinit var infoUrl: String
    private lateinit var infoTitle: String
    /**
     * Created in onViewCreated and nulled in onDetach, so the guarded posts below do nothing
     * outside that span.
     */
    private var handler: Handler? = null
    private val viewModel by viewModel<MainViewModel>()
    private var langDialog: SpinnerDialog? = null
    /**
     * Starts as the resource string and is replaced by the translated text, after which the
     * language dialog is rebuilt.
     */
    private var selectLangText: String? = null
    private var closeText: String? = null
    /**
     * Reads websiteUrl at click time, so a link received later from remote config is used without
     * rebinding the listener.
     */
    private val openWebsiteListener = View.OnClickListener {
        listener?.openLink(websiteUrl)
    }

    private var websiteUrl: String = Constants.BASE_WEBSITE_URL

    /**
     * Inside this extension, setFactory(factory) resolves to the TextSwitcher member, because
     * members win over extensions, so it does not recurse. The member creates the switcher's two
     * children through the factory, and both then get the given color.
     */
    fun TextSwitcher.setFactory(
        factory: ViewSwitcher.ViewFactory,
        color: Int
    ) {
        setFactory(factory)
        //set switcher color
        children.forEach {
            (it as TextView).setTextColor(color)
        }
    }

    companion object {
        fun newInstance() = MainFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.main_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        languager = Lingver.getInstance()
        handler = Handler()
        // initDefaultStrings must run before initTextLanguage and initLangDialog, since both read
        // selectLangText and closeText. Observers only deliver once the view is started, so remote
        // config values replace these defaults later.
        initRateUsDialog()
        initObservers()
        initDefaultStrings()
        initTextLanguage()
        initLangDialog()
        initUi()
    }

    private fun initRateUsDialog() {
        // Keeps the last rating from onRatingChanged so the feedback form can send it with the
        // text.
        var rate = 0f
        RatingDialog.Builder(context)
            .threshold(4f).session(7)
            .onRatingChanged { rating, thresholdCleared ->
            rate = rating
        }.onRatingBarFormSumbit{ feedback ->
            viewModel.postFeedback(feedback, rate)

        }.build()
            .show()
    }

    private fun initDefaultStrings() {
        selectLangText = getString(R.string.select_lang)
        closeText = getString(R.string.close)
        infoUrl = Constants.HOW_TO_PROTECT_URL
        infoTitle = getString(R.string.how_to_protect_yourself_against_the_virus)
    }

    private fun initTextLanguage() {
        timestamp.setTextLocale(languager!!.locale)

        // Joins ten labels with "/" so one translation request covers all of them; the reply is
        // split back on the same separator.
        val wholeTextStr = getString(R.string.common_virus_cases) +
                "/" + getString(R.string.common_total_deaths) +
                "/" + getString(R.string.common_recovered) +
                "/" + getString(R.string.for_more_information_click_here) +
                "/" + getString(R.string.last_updated) +
                "/" + getString(R.string.change_language_btn) +
                "/"+ getString(R.string.info)+
                "/"+ getString(R.string.news)+
                "/" +getString(R.string.select_lang) +
                "/" + getString(R.string.close)



        GoogleTrans.build().with(wholeTextStr).setTo(languager?.language).into(object : OnTransSuccess {
            override fun out(str: String?) {
                // The translation arrives asynchronously and may come after the view is gone, and
                // the synthetic view lookups need a live view.
                if (view != null) {
                    val arrOfStrings = str!!.split("/")
                    // Labels are assigned only if the split gives exactly ten parts. If a
                    // translated label itself contains "/", the reply splits into eleven parts and
                    // every label keeps its untranslated text, but the resizing below still runs.
                    if (arrOfStrings.size == 10) {
                        numberOfVirusesTitle.text = arrOfStrings[0]
                        numberOfDeadTitle.text = arrOfStrings[1]
                        numberOfTookCareTitle.text = arrOfStrings[2]
                        worldometersWebsite.text = arrOfStrings[3]
                        timestampPretext.text = arrOfStrings[4]
                        langBtn.text=arrOfStrings[5]
                        infoBtn.text = arrOfStrings[6]
                        rssBtn.text = arrOfStrings[7]
                        selectLangText = arrOfStrings[8]
                        closeText = arrOfStrings[9]
                        // Rebuilds the dialog so its title and close button use the translated
                        // strings.
                        initLangDialog()
                    }
                    context?.apply {
                        TextViewUtils.setTextViewSize(this, arrayListOf(langBtn,infoBtn,rssBtn), 22f)
                        TextViewUtils.setTextViewSize(this, arrayListOf(numberOfVirusesTitle,numberOfDeadTitle,numberOfTookCareTitle), 30f)
                    }
                }
            }

        })
    }

    private fun initLangDialog() {
        // The item position maps straight back into locales because the display names are added in
        // the same order.
        val locales = Locale.getAvailableLocales()
        val countries = ArrayList<String>()
        locales.forEach { countries.add(it.displayName) }

        langDialog = SpinnerDialog(activity, countries, selectLangText, R.style.DialogAnimations_SmileWindow,closeText)
        langDialog?.apply {
            setCancellable(true)
            setShowKeyboard(true)
            bindOnSpinerListener { item, position ->
                context?.let { ctx ->
                    languager?.also { it.setLocale(ctx, locales[position]) }
                    // The host restarts the app so the newly saved locale takes effect.
                    listener?.restartApp()
                }
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must implement MainFragmentListener, otherwise attaching fails immediately.
        if (context !is MainFragmentListener) {
            throw RuntimeException("$context must implement MainFragmentListener")
        } else {
            listener = context
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
        handler = null
    }

    private fun initObservers() {
        viewModel.result.observe(viewLifecycleOwner,
            Observer<VirusState?> {
                handleResult(it)
            })
        viewModel.progressData.observe(viewLifecycleOwner,
            Observer<Boolean> {
                handleLoading(it)
            })
        viewModel.errorEvent.observe(viewLifecycleOwner,
            Observer<ErrorEvent?> {
                handleErrors(it)
            })
        viewModel.remoteConfigData.observe(viewLifecycleOwner,
            Observer<RemoteConfigData> {
                handleInfoLink(it)
            })
    }

    private fun handleInfoLink(configData: RemoteConfigData) {
        websiteUrl = configData.moreInfoLink
        infoUrl = configData.infoLink
        infoTitle = configData.infoLinkTitle
        VersionUpdater.validateVersion(context, configData.lastVersion)
    }

    private fun handleErrors(errorEvent: ErrorEvent?) {
        if (errorEvent != null) {
            when (errorEvent) {
                ErrorEvent.NO_ERROR -> {
                    //do nothing
                }
                ErrorEvent.UNSUCCESSFUL_RESPONSE -> {
                    // On an unsuccessful response, the last stored data is reloaded so the screen
                    // still shows numbers, and then the error is shown.
                    viewModel.loadLastDataFromAppSettings()
                    listener?.showMessage(getString(R.string.error_unsuccess))
                }

                ErrorEvent.FAILURE -> {
                    listener?.showMessage(getString(R.string.error_failure))
                }

                ErrorEvent.THANKS_FOR_YOUR_REVIEW -> {
                    listener?.showThankYouMsg()
                }
            }
        }
    }

    private fun handleLoading(loading: Boolean?) {
        if (loading != null) {
            listener?.onLoading(loading)
        }
    }

    /**
     * Applies the counts and reference time, then reschedules loadData. This happens even when
     * result is null, so a null emission keeps the refresh loop going.
     */
    private fun handleResult(result: VirusState?) {
        result?.apply {
            numberOfViruses.setText(virusCases)
            numberOfDead.setText(deaths)
            numberOfTookCare.setText(tookCare)
            if (date != null) {
                timestamp.setReferenceTime(date!!.time)
                // Inside apply, date refers to VirusState's property, so the view is reached
                // through this@MainFragment. It fades in only the first time it is not yet
                // visible.
                if (this@MainFragment.date.visibility != View.VISIBLE) {
                    AnimationUtils.fadeInWithDelay(this@MainFragment.date, Constants.SMALL_DELAY_MS)
                }
                languager?.also { timestamp.setTextLocale(it.locale) }
            }
        }
        handler?.also {

            // Removing the earlier callback first keeps a single pending refresh at a time.
            it.removeCallbacks(loadData)
            // Adds 0 to 31 ms of random delay to the base refresh interval; for example, a random
            // draw of 20 waits REFRESH_DATA_RATE_MS + 20.
            it.postDelayed(loadData, Constants.REFRESH_DATA_RATE_MS + Random().nextInt(32).toLong())
        }
    }

    private fun initUi() {
        whatsappBtn.applyClickShrink()
        langBtn.applyClickShrink()
        rssBtn.applyClickShrink()
        infoBtn.applyClickShrink()

        AnimationUtils.fadeInWithDelay(worldometersWebsite, Constants.MORE_THAN_ONE_SEC_DELAY_MS)
        // This 3600 ms delay matches the delayed playAnimation below, so the button starts
        // animating as it appears.
        AnimationUtils.fadeInWithDelay(whatsappBtn, 3600)

        numberOfViruses.setFactory(
            this,
            ContextCompat.getColor(context!!, R.color.danger_yellow)
        )

        numberOfDead.setFactory(this, ContextCompat.getColor(context!!, R.color.black))
        numberOfTookCare.setFactory(this, ContextCompat.getColor(context!!, R.color.lighter_blue))

        handler?.also {
            it.postDelayed(Runnable {
                // The synthetic lookup returns null if the view was destroyed before the delayed
                // run.
                if (whatsappBtn != null) {
                    whatsappBtn.playAnimation()
                }
            }, 3600)
        }

        this.date.setOnClickListener(openWebsiteListener)
        this.worldometersWebsite.setOnClickListener(openWebsiteListener)
        topLogo.setOnClickListener {
            listener?.openLink(Constants.SEARCH_BY_COUNTRY_URL)
        }
        whatsappBtn.setOnClickListener {
            listener?.openWhatsapp()
            viewModel.onShareEvent()
        }
        langBtn.setOnClickListener {
            langDialog?.apply {
                showSpinerDialog()
            }
        }

        infoBtn.setOnClickListener {
           listener?.openLink(infoUrl)
        }

        rssBtn.setOnClickListener {
            listener?.showRssFragment()
        }
    }

    /**
     * Called once for each child of every switcher given this factory, so each child is a centered
     * 32sp TextView.
     */
    override fun makeView(): View {
        val t = TextView(context)
        val params = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        t.layoutParams = params
        t.gravity = Gravity.CENTER
        t.foregroundGravity = Gravity.CENTER
        t.textSize = 32f
        return t
    }


    /**
     * Restarts the share button animation if it stopped, and requests fresh data only while
     * connected; the next run is scheduled by handleResult when the result arrives.
     */
    private val loadData = Runnable {
        if (whatsappBtn != null) {
            if (!whatsappBtn.isAnimating)
                whatsappBtn.playAnimation()
        }
        if (isConnected) {
            viewModel.loadDataFromFirestore()
        }

    }

    /**
     * Posts one immediate load plus a delayed one. The delayed run works as a fallback if no
     * result arrives to reschedule the loop; when a result does arrive, handleResult removes it
     * and posts a new one.
     */
    override fun onStart() {
        super.onStart()
        handler?.apply {
            removeCallbacks(loadData)
            if (isConnected) {
                postDelayed(loadData, Constants.REFRESH_DATA_RATE_MS)
                post(loadData)
            }
        }
    }

    override fun setNetworkState(isConnected: Boolean) {
        super.setNetworkState(isConnected)
        if (isConnected)
            // Reuses onStart to restart the refresh loop when the network returns. This also calls
            // super.onStart again outside the normal lifecycle.
            onStart()
        else {
            handler?.removeCallbacks(loadData)
        }
    }

    /**
     * Everything the fragment needs from its host: messages, the loading indicator, links,
     * sharing, restart and the RSS screen.
     */
    interface MainFragmentListener {
        fun showThankYouMsg()
        fun showMessage(message: String)
        fun onLoading(isLoading: Boolean)
        fun openLink(url: String)
        fun openWhatsapp()
        fun restartApp()
        fun showRssFragment()
    }
}
