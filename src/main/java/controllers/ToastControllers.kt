/*
 * Tells the driver things in two ways: long toasts, and one ongoing notification that names the
 * current order when there is one. Both classes keep only the application context.
 */
package controllers

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.widget.Toast
import androidx.core.app.NotificationCompat
import com.priravik.driver.R
import com.priravik.driver.app.AppState

/** Shows the messages as toasts. */
class AppToastController(context: Context) : ToastController {
    private val context = context.applicationContext

    override fun showText(text: String) = Toast.makeText(context, text, Toast.LENGTH_LONG).show()

    override fun showMessage(messageId: Int) = showText(context.getString(messageId))
}

/** The ongoing notification of the driver's work: it shows the current order. */
class ForegroundNotificationController(context: Context) {
    private val context = context.applicationContext

    fun update() {
        val manager = context.getSystemService(NotificationManager::class.java)
        // Channels exist only from API 26 on; creating one again with the same id on each update
        // leaves it in place.
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(NotificationChannel(CHANNEL, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW))
        }
        // When there is an order id the text names it; otherwise the text is just the app name.
        val text = AppState.currentOrderId?.let { context.getString(R.string.order_notification_current, it) } ?: context.getString(R.string.app_name)
        // The fixed ID makes each update replace the earlier notification instead of adding
        // another.
        manager.notify(ID, NotificationCompat.Builder(context, CHANNEL).setSmallIcon(android.R.drawable.stat_notify_sync)
            .setContentTitle(context.getString(R.string.app_name)).setContentText(text).setOngoing(true).build())
    }

    companion object {
        const val ID = 1
        private const val CHANNEL = "work"
    }
}
