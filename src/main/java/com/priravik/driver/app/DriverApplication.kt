package com.priravik.driver.app

import android.content.Context
import android.location.Location
import androidx.core.app.NotificationManagerCompat
import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.os.Build
import com.priravik.driver.R
import com.priravik.driver.activities.LoginNavigator
import com.priravik.driver.di.ClassRegistry
import com.priravik.driver.di.moneyModule
import com.priravik.driver.di.mapsModule
import com.priravik.driver.di.profileModule
import com.priravik.driver.di.supportModule
import com.priravik.driver.feature.order.orderModule
import com.priravik.driver.feature.orders.history.ordersHistoryModule
import di.ComponentProvider
import login.NavigatorHolder
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import timber.log.Timber

class DriverApplication : Application(), ComponentProvider {
    override val dependencies: Map<Class<*>, () -> Any> = mapOf(NavigatorHolder::class.java to { LoginNavigator() },
        // the along-the-way screen picks its places with the address search
        com.priravik.shared.feature.auto_assign_order.AlongWayOrderComponent::class.java to {
            com.priravik.shared.feature.auto_assign_order.AlongWayOrderComponent { android.content.Intent(it, com.priravik.driver.feature.address.AddressSearchActivity::class.java) }
        },
        // the shared intercity trip form picks its ends with the address search too
        com.priravik.shared.feature.shared_intercity.SharedIntercityDependencies::class.java to {
            com.priravik.shared.feature.shared_intercity.SharedIntercityDependencies { context, _, position ->
                android.content.Intent(context, com.priravik.driver.feature.address.AddressSearchActivity::class.java).putExtra("extra_position", position)
            }
        },
        // an intercity direction's places are cities, from the city picker ("any" among them for its end)
        y50.DirectionComponent::class.java to { y50.DirectionComponent(com.priravik.feature.change_city.pick_city.ui.PickCityActivity.Companion::createIntent) })

    override fun onCreate() {
        super.onCreate()
        Timber.plant(Timber.DebugTree())
        ClassRegistry.init(this)
        // channel "1": the VoIP call notifications (feature/voip/VoIpCallService)
        if (Build.VERSION.SDK_INT >= 26) getSystemService(NotificationManager::class.java)
            .createNotificationChannel(NotificationChannel("1", getString(R.string.voip_channel), NotificationManager.IMPORTANCE_HIGH))
        AppConfig.textScale = app.appComponent(this).prefs.getFloat("font_scale", 1f)
        // Koin of the screens that inject: restarted with each Application (Robolectric makes one per test).
        stopKoin()
        notifications.context = this
        startKoin {
            androidContext(this@DriverApplication)
            modules(orderModule, profileModule, supportModule, moneyModule, mapsModule, ordersHistoryModule, com.priravik.driver.feature.autoassignfilters.autoAssignModule)
        }
    }

    companion object {
        /** The app's notifications of new orders, by zone. */
        @JvmField
        val notifications = ZoneNotifications()

        /** Keeps [location] (taken at [time], wall clock ms) as the driver's last one. */
        @JvmStatic
        fun saveLocation(context: Context, location: Location, time: Long) {
            AppState.lastLocation = location
            AppState.lastKnownLocation = location
            AppSettings.lastLatitude = location.latitude
            AppSettings.lastLongitude = location.longitude
        }
    }
}

/** The notifications of new orders, one per zone (tagged with the zone's name). */
class ZoneNotifications {
    internal var context: Context? = null

    /** Takes away the notification of the zone [name]. */
    fun dismiss(name: String?) {
        context?.let { NotificationManagerCompat.from(it).cancel(name, 0) }
    }
}
