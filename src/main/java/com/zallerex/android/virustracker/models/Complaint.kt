package com.zallerex.android.virustracker.models

/**
 * A rating's feedback text, written to the realtime database with the device that sent it.
 */
class Complaint(
    var feedback: String? = null,
    var rate: Float = 0f,
    var deviceDetails: DeviceDetails? = null
)
