/*
 * Shows one RSS feed entry on a card in a RecyclerView: the card's views are looked up once when
 * the holder is built, and bind fills them from a Channel.Item each time the holder is reused. The
 * publish time drives a relative-time label, and the description and source text each fall back
 * through optional feed fields. Two String extensions parse feed timestamps against fixed
 * English-locale patterns.
 */
package com.zallerex.android.virustracker.ui.rss

import android.view.View
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.crazyhitty.chdev.ks.rssmanager.Channel
import com.github.curioustechizen.ago.RelativeTimeTextView
import com.hardik.clickshrinkeffect.applyClickShrink
import com.zallerex.android.virustracker.R

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class RssNewsItemVH(view: View) : RecyclerView.ViewHolder(view) {

    val cardView: CardView = view.findViewById(R.id.rssNewsLayout)
    val title: TextView = view.findViewById(R.id.rssTitle)
    val date: RelativeTimeTextView = view.findViewById(R.id.rssDate)
    val description: TextView = view.findViewById(R.id.rssDescription)
    val source: TextView = view.findViewById(R.id.rssSource)

    fun bind(item: Channel.Item) {

        cardView.applyClickShrink()
        title.text = item.title

        try {
            // The Date(String) constructor parses the raw pubDate text, and any exception it
            // raises sends control to the catch below.
            val publishDate = Date(item.pubDate)
            date.setReferenceTime(publishDate.time)

        } catch (e: Exception) {
            // unparseable publish date, show it relative to now
            date.setReferenceTime(Date().time)
        }

        // Prefers the short description over the full one, and removes only the exact "<br />"
        // tag, so other markup stays in the text; if both are null or empty the field is cleared.
        description.text = when {

            !item.shortDescription.isNullOrEmpty() -> item.shortDescription!!.replace("<br />","")
            !item.description.isNullOrEmpty() -> item.description!!.replace("<br />","")
            else -> ""
        }

        // Shows the author if present, otherwise the category, otherwise an empty string, so a
        // reused holder never keeps the previous item's source.
        source.text = when {

            !item.author.isNullOrEmpty() -> item.author
            !item.category.isNullOrEmpty() -> item.category
            else -> ""

        }

    }


    /**
     * Parses text such as "Mon, 3 Feb 2020 10:15:00 +0000" in GMT with English day and month
     * names, returning null instead of throwing when the pattern does not match.
     */
    fun String.getDateWithServerTimeStamp(): Date? {
        val dateFormat = SimpleDateFormat(
            "EEE, d MMM yyyy HH:mm:ss Z", Locale.ENGLISH
        )
        dateFormat.timeZone = TimeZone.getTimeZone("GMT")
        try {
            return dateFormat.parse(this)
        } catch (e: ParseException) {
        }
        return null
    }

    /**
     * Unlike getDateWithServerTimeStamp, a string that does not match this pattern lets the
     * ParseException reach the caller.
     */
    fun String.formatDate():Date{
        val df = SimpleDateFormat("EEE, dd MMM yyyy HH:mm a Z",Locale.ENGLISH)
        return df.parse(this)
    }

}
