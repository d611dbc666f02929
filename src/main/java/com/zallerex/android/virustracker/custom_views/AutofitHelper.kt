package com.zallerex.android.virustracker.custom_views

typealias AutofitHelper = me.grantland.widget.AutofitHelper
