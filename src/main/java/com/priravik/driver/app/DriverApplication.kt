package com.priravik.driver.app

import android.app.Application
import com.priravik.driver.activities.LoginNavigator
import com.priravik.driver.di.ClassRegistry
import di.ComponentProvider
import login.NavigatorHolder
import timber.log.Timber

class DriverApplication : Application(), ComponentProvider {
    override val dependencies: Map<Class<*>, () -> Any> = mapOf(NavigatorHolder::class.java to { LoginNavigator() })

    override fun onCreate() {
        super.onCreate()
        Timber.plant(Timber.DebugTree())
        ClassRegistry.init(this)
    }
}
