package com.zallerex.android.virustracker.models

import java.util.Date

/**
 * Counts are kept as strings as received, so no numeric parsing or formatting happens here.
 */
class VirusState {
    var virusCases: String? = ""
    var deaths: String? = ""
    var tookCare: String? = ""
    var date: Date? = null

    constructor()

    /**
     * The arguments map in order to cases, deaths, tookCare and date.
     */
    constructor(firstParam: String, secondParam: String, thirdParam: String, fourthParam: Date?) {
        this.virusCases = firstParam
        this.deaths = secondParam
        this.tookCare = thirdParam
        this.date = fourthParam
    }
}
