package profile

import android.content.Context
import androidx.lifecycle.MutableLiveData
import di.component

class ProfileComponent {
    /** The driver's profile as the server last gave it; null until the session is loaded. */
    val profile = MutableLiveData<Profile?>(null)
}

fun profileComponent(context: Context): ProfileComponent =
    component(context, ProfileComponent::class.java) { ProfileComponent() }

data class Profile(val callsign: String, val name: String)
