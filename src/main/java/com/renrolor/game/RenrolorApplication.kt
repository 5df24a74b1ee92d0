/*
 * Application root that Hilt uses for singleton injection; it installs Timber's debug logging tree
 * only in debug builds.
 */
package com.renrolor.game

import android.app.Application
import dagger.hilt.android.HiltAndroidApp
import timber.log.Timber

@HiltAndroidApp(Application::class)
class RenrolorApplication : Hilt_RenrolorApplication() {
    override fun onCreate() {
        super.onCreate()
        if (BuildConfig.DEBUG) {
            Timber.plant(Timber.DebugTree())
            Timber.d("Timber initialized in debug mode")
        }
    }
}
