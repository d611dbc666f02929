/*
 * Gathers device, OS, locale and network facts into one DeviceDetails. Build fields and the locale
 * come straight from the platform, while MAC and IP strings come from DeviceDataUtils, which
 * returns an empty string when an interface is absent or the lookup fails.
 */
package com.zallerex.android.virustracker.common

import android.os.Build
import com.zallerex.android.virustracker.models.DeviceDetails
import java.util.Locale

class DeviceDataHelper {
    companion object {
        /**
         * Shared across the process and null until a caller sets it; it is read on each
         * construction, so it must be set beforehand to appear in the details.
         */
        var instanceId: String? = null

        fun constructDeviceDetails(locale: Locale): DeviceDetails {
            val deviceMan = Build.MANUFACTURER
            val deviceModel = Build.MODEL
            val deviceDevice = Build.DEVICE
            val deviceProduct = Build.PRODUCT

            // Joins the BASE_OS text and the SDK number with no separator.
            val sdkVersion = Build.VERSION.BASE_OS + Build.VERSION.SDK_INT
            val appVersion = Build.VERSION.RELEASE

            val lang = locale.language
            val country = locale.country
            val osVersion = Build.VERSION.BASE_OS
            val wifiMac = DeviceDataUtils.getMACAddress("wlan0") // Wi-Fi MAC address
            val ethernetMac = DeviceDataUtils.getMACAddress("eth0") // Ethernet MAC address

            val ipv4addr = DeviceDataUtils.getIPAddress(true)
            val ipv6addr = DeviceDataUtils.getIPAddress(false)

            return DeviceDetails(lang, country, deviceMan, appVersion, osVersion, sdkVersion, deviceDevice, deviceModel ,
                    deviceProduct, ethernetMac, wifiMac, ipv4addr, ipv6addr, instanceId)
        }
    }
}
