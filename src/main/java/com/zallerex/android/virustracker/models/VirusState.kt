/*
 * Holds case, death and recovery counts as strings with a date; the full constructor maps
 * confirmed to virusCases and recovered to tookCare.
 */
package com.zallerex.android.virustracker.models

import java.util.Date

class VirusState {
    var virusCases: String? = ""
    var deaths: String? = ""
    var tookCare: String? = ""
    var date: Date? = null

    constructor()

    constructor(confirmed: String?, deaths: String?, recovered: String?, date: Date?) {
        this.virusCases = confirmed
        this.deaths = deaths
        this.tookCare = recovered
        this.date = date
    }
}
