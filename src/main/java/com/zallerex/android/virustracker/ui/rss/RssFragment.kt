/*
 * Shows RSS news items in a list and reports loading, errors and item clicks to the hosting
 * activity. Once the view exists, it subscribes to four view-model streams, sets up the list, and
 * then starts loading if the device is connected. The feed stream fills the adapter, while the
 * progress stream toggles a shimmer placeholder and is also forwarded to the host. The host must
 * implement the listener interface, which is held only between attach and detach. Network changes
 * restart or stop the reader while a view exists, and destroying the fragment stops it too.
 */
package com.zallerex.android.virustracker.ui.rss

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.crazyhitty.chdev.ks.rssmanager.Channel
import com.hardik.clickshrinkeffect.applyClickShrink
import com.zallerex.android.virustracker.R
import com.zallerex.android.virustracker.custom_views.NetworkingFragment
import com.zallerex.android.virustracker.models.ErrorData
import com.zallerex.android.virustracker.models.ErrorEvent
import com.xd.commander.translatetool.GoogleTrans
import com.xd.commander.translatetool.OnTransSuccess
import com.yariksoffice.lingver.Lingver
import kotlinx.android.synthetic.main.rss_fragment.*
import org.koin.androidx.viewmodel.ext.android.viewModel

class RssFragment : NetworkingFragment(),RssNewsAdapter.RssNewsAdapterListener {

    private lateinit var layoutManager: LinearLayoutManager
    private var languager: Lingver? = null
    private var listener:RssFragmentListener? = null
    /**
     * Provided by Koin and scoped to this fragment, so it survives view recreation.
     */
    private val viewModel: RssViewModel by viewModel()
    private lateinit var adapter: RssNewsAdapter

    companion object {
        fun newInstance(): RssFragment {
            return RssFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.rss_fragment, container, false)
    }

    /**
     * Fails fast with a RuntimeException if the host does not implement RssFragmentListener, so
     * listener is set from here until onDetach clears it.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is RssFragmentListener) {
            listener = context
        } else {
            throw RuntimeException(context.toString() + " must implement RssFragmentListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observers are registered before the adapter exists; LiveData delivers only once the view
        // lifecycle is started, and by then initRecycler has set adapter.
        initObservers()
        initRecycler()
        initUi()
    }

    private fun initRecycler() {
        layoutManager = LinearLayoutManager(context)
        rssFragRecycler.layoutManager = layoutManager
        adapter = RssNewsAdapter(this)
        rssFragRecycler.adapter = adapter
    }

    private fun initObservers() {
        // Each observer is tied to viewLifecycleOwner, so it is removed when the view is destroyed
        // rather than the fragment; null values are skipped.
        viewModel.progressData.observe(viewLifecycleOwner, Observer {
                loading -> loading?.let { handleLoading(it) }
        })

        viewModel.errorEvent.observe(viewLifecycleOwner, Observer {
                errorEvent -> errorEvent?.let { handleErrors(it) }
        })

        viewModel.errorData.observe(viewLifecycleOwner, Observer {
            errorData -> errorData?.let { handleErrorData(it) }
        })

        viewModel.rssList.observe(viewLifecycleOwner, Observer {
            rssFeed-> rssFeed?.let {handleFeed(it)}
        })

    }

    private fun handleErrorData(errorData: ErrorData) {
        when (errorData) {
            is ErrorData.RssFeedNotLoaded -> {
                // A message is shown only when msg is non-null, but the text shown is always the
                // fixed rss_feed_error string, not msg.
                errorData.msg?.let {
                    listener?.showMessage(getString(R.string.rss_feed_error))
                }
            }
        }
    }

    private fun handleFeed(rssFeed: ArrayList<Channel.Item>) {
        // An empty feed is ignored, so whatever list is already shown stays in place.
        if (rssFeed.isNotEmpty()){
            adapter.submitList(rssFeed)
        }
    }

    private fun initUi(){

        // The current app language from Lingver becomes the translation target below.
        languager = Lingver.getInstance()

        closeBtn.applyClickShrink()
        closeBtn.setOnClickListener {
            listener?.showMainFragment()
        }
        // The title is translated into the current app language; a null or empty translation falls
        // back to the untranslated string. The reply may come after the view is destroyed.
        GoogleTrans.build().setTo(languager?.language).with(getString(R.string.rss_feed)).into(OnTransSuccess {
            if (view == null) return@OnTransSuccess
            val title = if (it.isNullOrEmpty()) {
                getString(R.string.rss_feed)
            } else {
                it
            }
            rssFragTitle.text = title
        })

        // The shimmer stays until progressData reports false; when offline, nothing starts loading
        // here, and setNetworkState starts it later.
        rssFragRecycler.showShimmerAdapter()

        if(this.isConnected()){
           viewModel.startRssLoading()
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the reader only when the fragment itself goes away, which happens after its view
        // is destroyed.
        viewModel.destroyRssReader()
    }

    private fun handleErrors(errorEvent: ErrorEvent) {
        // Only the two listed events show a message; any other value is ignored.
        when (errorEvent) {
            ErrorEvent.UNSUCCESSFUL_RESPONSE -> {
                listener?.showMessage(getString(R.string.error_unsuccess))
            }
            ErrorEvent.FAILURE -> listener?.showMessage(getString(R.string.error_failure))
            else -> {
                // do nothing
            }
        }
    }


    private fun handleLoading(loading: Boolean) {
        listener?.onLoading(loading)
        if (loading){
        rssFragRecycler.showShimmerAdapter()
        } else {
        rssFragRecycler.hideShimmerAdapter()
        }
    }


    /**
     * Opens the item's link through the host and logs the same link via the view model.
     */
    override fun onRssNewsItemClicked(newsItem: Channel.Item) {
        listener?.openLink(newsItem.link)
        viewModel.logEvent(newsItem.link)
    }


    override fun setNetworkState(connected: Boolean) {
        super.setNetworkState(connected)
        // launch every time network connects, if the view is open
        if(this.view!=null){
            // Losing the connection stops the reader at once instead of waiting for onDestroy.
            if(connected){
                viewModel.startRssLoading()
            } else {
                viewModel.destroyRssReader()
            }
        }
    }

    /**
     * Implemented by the hosting context; onAttach rejects any context that does not implement it.
     */
    interface RssFragmentListener {
        fun onLoading(loading: Boolean)
        fun showMessage(message: String)
        fun showMainFragment()
        fun openLink(link: String)
    }

}
