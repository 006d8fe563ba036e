package com.priravik.driver.app

import android.app.Application
import com.priravik.driver.activities.LoginNavigator
import com.priravik.driver.di.ClassRegistry
import com.priravik.driver.di.supportModule
import di.ComponentProvider
import login.NavigatorHolder
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import timber.log.Timber

class DriverApplication : Application(), ComponentProvider {
    override val dependencies: Map<Class<*>, () -> Any> = mapOf(NavigatorHolder::class.java to { LoginNavigator() })

    override fun onCreate() {
        super.onCreate()
        Timber.plant(Timber.DebugTree())
        ClassRegistry.init(this)
        // Koin of the screens that inject: restarted with each Application (Robolectric makes one per test).
        stopKoin()
        startKoin { androidContext(this@DriverApplication); modules(supportModule) }
    }
}
