/*
 * Outcome codes, from no error through unsuccessful response, a review acknowledgement and
 * failure.
 */
package com.zallerex.android.virustracker.models

enum class ErrorEvent {
    NO_ERROR,
    UNSUCCESSFUL_RESPONSE,
    THANKS_FOR_YOUR_REVIEW,
    FAILURE
}
