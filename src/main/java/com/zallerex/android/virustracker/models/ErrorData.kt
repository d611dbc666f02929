/*
 * Closed set of error payloads; only a failed RSS feed load with an optional message exists.
 */
package com.zallerex.android.virustracker.models

sealed class ErrorData {
    class RssFeedNotLoaded(val msg: String?) : ErrorData()
}
