/*
 * Displays RSS items in a RecyclerView through ListAdapter, sorting each submitted list by
 * publication date before it is diffed. Items are matched by title and compared by equality.
 * Clicks on an item's layout pass that item to the listener.
 */
package com.zallerex.android.virustracker.ui.rss

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.crazyhitty.chdev.ks.rssmanager.Channel
import com.zallerex.android.virustracker.R
import kotlinx.android.synthetic.main.rss_section_item.view.*
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class RssNewsAdapter(private val listener: RssNewsAdapterListener) :
    ListAdapter<Channel.Item, RecyclerView.ViewHolder>(RssItemsDiffCallback()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val rssNewsItemView = LayoutInflater.from(parent.context).inflate(
            R.layout.rss_section_item,
            parent, false
        )
        return RssNewsItemVH(rssNewsItemView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Only RssNewsItemVH is created in onCreateViewHolder, so this cast holds for every
        // holder.
        holder as RssNewsItemVH
        val newsItem = getItem(position)
        holder.bind(newsItem)

        // A fresh listener is set on each bind and captures this position's item, so recycled
        // views report their current item.
        holder.itemView.rssNewsLayout.setOnClickListener{
            listener.onRssNewsItemClicked(newsItem)
        }

    }

    override fun submitList(list: MutableList<Channel.Item>?) {
        // Sorts the caller's own list in place, oldest first, before ListAdapter diffs it; a null
        // list skips sorting and is passed through.
        list?.let { sortDate(it) }
        super.submitList(list)
    }

    class RssItemsDiffCallback : DiffUtil.ItemCallback<Channel.Item>() {

        override fun areItemsTheSame(oldItem: Channel.Item, newItem: Channel.Item): Boolean {
            // Items with the same title count as the same item, so a changed link shows as a
            // content change, not a new row.
            return oldItem.title == newItem.title
        }

        override fun areContentsTheSame(oldItem: Channel.Item, newItem: Channel.Item): Boolean {
            return oldItem == newItem
        }
    }


    interface RssNewsAdapterListener {
        fun onRssNewsItemClicked(newsItem: Channel.Item)
    }

    fun sortDate(list: MutableList<Channel.Item>) {
        Collections.sort(list, StringDateComparator())
    }

    inner class StringDateComparator : Comparator<Channel.Item> {
        override fun compare(lhs: Channel.Item, rhs: Channel.Item): Int {
            val lhsDate = lhs.pubDate.getDateWithServerTimeStamp()
            val rhsDate = rhs.pubDate.getDateWithServerTimeStamp()
            // Date.compareTo is negative when lhs is earlier, giving ascending order; each
            // comparison parses both strings again with a new formatter.
            return lhsDate.compareTo(rhsDate)
        }
    }

    /**
     * Any date that fails to parse becomes the current time, so unreadable items sort as the
     * newest. Feeds give English day and month names, so they are read in English.
     */
    fun String.getDateWithServerTimeStamp(): Date{
        val dateFormat = SimpleDateFormat(
            "EEE, d MMM yyyy HH:mm:ss Z", Locale.ENGLISH
        )
        dateFormat.timeZone = TimeZone.getTimeZone("GMT")
        return try {
            dateFormat.parse(this)?: Date()
        } catch (e: ParseException) {
            Date()
        }
    }

}
