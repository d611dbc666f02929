/*
 * Immutable bundle of four strings: an info link, its title, a further link and a latest-version
 * value.
 */
package com.zallerex.android.virustracker.models

class RemoteConfigData constructor(
    val infoLinkTitle: String,
    val infoLink: String,
    val moreInfoLink: String,
    val lastVersion: String
)
