/*
 * Serializable holder of device, network and app details, with an empty constructor and one that
 * fills every field.
 */
package com.zallerex.android.virustracker.models

import java.io.Serializable

/**
 * The no-argument constructor leaves the first six fields as empty strings and the other eight as
 * null.
 */
class DeviceDetails : Serializable {
    var osVersion: String? = ""
    var appVersion: String? = ""
    var versionSdk: String? = ""
    var device: String? = ""
    var model: String? = ""
    var product: String? = ""
    var language: String? = null
    var country: String? = null
    var manufacturer: String? = null
    var innerMacAddress: String? = null
    var outerMacAddress: String? = null
    var ipv4Address: String? = null
    var ipv6Address: String? = null
    var inAppInstanceId: String? = null

    constructor()

    /**
     * Parameter order differs from declaration order (language, country and manufacturer come
     * first), so positional callers must follow this list; every parameter except inAppInstanceId
     * is non-null.
     */
    constructor(
        language: String,
        country: String,
        manufacturer: String,
        appVersion: String,
        osVersion: String,
        versionSdk: String,
        device: String,
        model: String,
        product: String,
        innerMacAddress: String,
        outerMacAddress: String,
        ipv4Address: String,
        ipv6Address: String,
        inAppInstanceId: String?
    ) {
        this.language = language
        this.country = country
        this.osVersion = osVersion
        this.versionSdk = versionSdk
        this.appVersion = appVersion
        this.device = device
        this.model = model
        this.product = product
        this.manufacturer = manufacturer
        this.innerMacAddress = innerMacAddress
        this.outerMacAddress = outerMacAddress
        this.ipv4Address = ipv4Address
        this.ipv6Address = ipv6Address
        this.inAppInstanceId = inAppInstanceId
    }
}
