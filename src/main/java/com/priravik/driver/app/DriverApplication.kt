package com.priravik.driver.app

import android.app.Application
import com.priravik.driver.activities.LoginNavigator
import di.DependenciesProvider
import login.NavigatorHolder
import timber.log.Timber

class DriverApplication : Application(), DependenciesProvider {
    override val dependencies: Map<Class<*>, () -> Any> = mapOf(NavigatorHolder::class.java to { LoginNavigator() })

    override fun onCreate() {
        super.onCreate()
        Timber.plant(Timber.DebugTree())
    }
}
