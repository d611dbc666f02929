/*
 * Declares the Koin module that builds the main and news view models, filling each constructor
 * argument by type through get().
 */
package com.zallerex.android.virustracker.dependency_injection

import com.zallerex.android.virustracker.ui.main.MainViewModel
import com.zallerex.android.virustracker.ui.rss.RssViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val appModule = module {
    viewModel { MainViewModel(get(), get(), get(), get(), get()) }
    viewModel { RssViewModel(get(), get()) }
}
