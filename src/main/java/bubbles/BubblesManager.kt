package bubbles

import android.app.NotificationManager
import android.content.Context
import android.os.Build

/** Notification bubbles (chat heads): offered from Android 11, when the driver allowed them for the app. */
class BubblesManager(private val context: Context) {
    fun isAvailable(): Boolean = Build.VERSION.SDK_INT >= 30

    fun isAllowed(): Boolean = Build.VERSION.SDK_INT >= 31 && context.getSystemService(NotificationManager::class.java)?.areBubblesAllowed() == true
}
