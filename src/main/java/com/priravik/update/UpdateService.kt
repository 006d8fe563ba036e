/*
 * Mirrors the update manager's state in a low-importance notification. While a download runs, the
 * notification shows ongoing progress out of 100; any other state removes it. Each start replaces
 * the previous observer. The observer runs in the app-wide scope and is cancelled when the service
 * is destroyed.
 */
package com.priravik.update

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import coroutines.coroutineComponent
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import updates.UpdateState
import updates.updateComponent

/** Runs while the app's update downloads, showing its progress in a notification. */
class UpdateService : Service() {
    private var job: Job? = null

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val manager = getSystemService(NotificationManager::class.java)
        // Notification channels exist only from API 26. Creating the channel again with the same
        // id is harmless.
        if (Build.VERSION.SDK_INT >= 26) manager.createNotificationChannel(NotificationChannel(CHANNEL, getString(com.priravik.driver.R.string.update_channel), NotificationManager.IMPORTANCE_LOW))
        // Without this, a repeated start would leave two collectors posting to the same
        // notification.
        job?.cancel()
        job = updateComponent(this).updateManager.value.observeState().onEach { state ->
            if (state is UpdateState.Downloading) manager.notify(ID, NotificationCompat.Builder(this, CHANNEL)
                .setSmallIcon(android.R.drawable.stat_sys_download).setContentTitle(getString(com.priravik.driver.R.string.update_downloading))
                .setProgress(100, state.percent, false).setOngoing(true).build())
            else manager.cancel(ID)
        }.launchIn(coroutineComponent(this).appScope)
        // The system does not recreate the service after the process is killed.
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        job?.cancel()
        super.onDestroy()
    }

    /**
     * The same channel and notification id are used both to post the notification and to cancel
     * it.
     */
    private companion object {
        const val CHANNEL = "update"
        const val ID = 7301
    }
}
