package location

import android.content.Context
import di.component

class LocationComponent {
    val locationProvider = LocationProvider()
    val locationMonitor = LocationMonitor()
}

fun locationComponent(context: Context): LocationComponent = component(context, LocationComponent::class.java) { LocationComponent() }

/** Handed to the login flow; their calls come with the screens that use them. */
class LocationProvider

class LocationMonitor
