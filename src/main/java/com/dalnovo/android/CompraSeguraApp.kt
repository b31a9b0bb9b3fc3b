/*
 * Starts Koin dependency injection when the application process is created, registering the shared
 * modules together with the platform module.
 */
package com.dalnovo.android

import android.app.Application
import com.dalnovo.core.di.platformModule
import com.dalnovo.core.di.sharedModules
import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.core.context.startKoin

class CompraSeguraApp : Application() {
    override fun onCreate() {
        super.onCreate()
        startKoin {
            androidLogger()
            // Gives Koin the application context so Android-dependent definitions can resolve it.
            androidContext(this@CompraSeguraApp)
            modules(sharedModules + platformModule)
        }
    }
}
