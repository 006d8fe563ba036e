package com.priravik.driver.app

import android.app.Application
import com.priravik.driver.activities.LoginNavigator
import com.priravik.driver.di.ClassRegistry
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
        AppConfig.textScale = app.appComponent(this).prefs.getFloat("font_scale", 1f)
        stopKoin()
        startKoin {
            androidContext(this@DriverApplication)
            modules(com.priravik.driver.di.profileModule)
        }
    }
}
