package driver

import android.content.Context
import app.appComponent

/** The device's subscription to the driver's push messages (the push token the app keeps). */
class PushMessageInteractor(context: Context) {
    private val prefs = appComponent(context).prefs

    /** Stops the messages, as on sign-out: the token is dropped. */
    fun unsubscribe() {
        prefs.edit().remove("push_token").apply()
    }
}
