/*
 * Sets up app-wide services when the process starts: Koin dependency injection with the app and
 * network modules, then the Lingver locale manager that MainActivity reads through getInstance.
 */
package com.zallerex.android.virustracker

import android.app.Application
import android.content.res.Configuration
import com.zallerex.android.virustracker.dependency_injection.appModule
import com.zallerex.android.virustracker.dependency_injection.networkModule
import com.yariksoffice.lingver.Lingver
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin

class VirusApplication: Application() {

    override fun onCreate() {
        super.onCreate()
        setupKoin()
        setupLanguage()
    }

    private fun setupLanguage() {
        Lingver.init(this)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        // Applies the first locale of the new configuration through Lingver before the superclass
        // handles the change.
        Lingver.getInstance().setLocale(this, newConfig.locales[0])
        super.onConfigurationChanged(newConfig)
    }

    private fun setupKoin() {
        startKoin {
            modules(appModule, networkModule)
            androidContext(this@VirusApplication)
        }
    }

}
