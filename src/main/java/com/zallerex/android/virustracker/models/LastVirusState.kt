/*
 * Pairs a status snapshot with device details and a publish time; the empty constructor leaves all
 * three null for later assignment.
 */
package com.zallerex.android.virustracker.models

import java.util.Date

class LastVirusState {
    var lastVirusState: VirusState? = null
    var deviceDetails: DeviceDetails? = null
    var publishTime: Date? = null

    constructor(lastVirusState: VirusState, deviceDetails: DeviceDetails, publishTime: Date) {
        this.lastVirusState = lastVirusState
        this.deviceDetails = deviceDetails
        this.publishTime = publishTime
    }

    constructor()
}
