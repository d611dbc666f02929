/*
 * Tells whether a date lies at least five minutes (300000 ms) before now; a future date gives a
 * negative difference and so false, and exactly five minutes gives true.
 */
package com.zallerex.android.virustracker.common

import java.util.Date
import java.util.concurrent.TimeUnit

class DateTimeUtils {
    companion object {
        fun isAtleast5MinutesAgo(date: Date): Boolean {
            val minDuration = TimeUnit.MILLISECONDS.convert(5, TimeUnit.MINUTES)

            val current = Date().getTime();    // the present time
            val diff = current - date.time;//time difference in milli seconds

            return diff >= minDuration
        }
    }
}
