package device

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import android.os.Build

/** What this device's Android lets the app do. */
object DeviceChecks {
    /** Full-screen offers and exact alarms need the driver's leave from Android 14 on. */
    fun isSupported(): Boolean = Build.VERSION.SDK_INT >= 34

    fun canUseFullScreenIntent(context: Context): Boolean =
        Build.VERSION.SDK_INT < 34 || context.getSystemService(NotificationManager::class.java)?.canUseFullScreenIntent() == true

    fun canScheduleExactAlarms(context: Context): Boolean =
        Build.VERSION.SDK_INT < 31 || context.getSystemService(AlarmManager::class.java)?.canScheduleExactAlarms() == true
}
