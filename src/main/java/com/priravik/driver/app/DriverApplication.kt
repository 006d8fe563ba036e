package com.priravik.driver.app

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.os.Build
import com.priravik.driver.R
import com.priravik.driver.activities.LoginNavigator
import com.priravik.driver.di.ClassRegistry
import com.priravik.driver.feature.order.orderModule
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
        // channel "1": the VoIP call notifications (feature/voip/VoIpCallService)
        if (Build.VERSION.SDK_INT >= 26) getSystemService(NotificationManager::class.java)
            .createNotificationChannel(NotificationChannel("1", getString(R.string.voip_channel), NotificationManager.IMPORTANCE_HIGH))
        // Each test under Robolectric makes a new application: the previous one's Koin goes first.
        stopKoin()
        startKoin {
            androidContext(this@DriverApplication)
            modules(orderModule, com.priravik.driver.feature.autoassignfilters.autoAssignModule)
        }
    }
}
