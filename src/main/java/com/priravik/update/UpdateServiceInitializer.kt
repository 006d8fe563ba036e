/*
 * An App Startup initializer that starts or stops UpdateService to follow the update manager's
 * state. Each time an activity is created, it launches a collector in the app scope, and every
 * emitted state is passed to updateService. A serviceRunning flag on the initializer ensures that
 * start and stop are issued only when the state changes between finished and unfinished.
 */
package com.priravik.update

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.startup.Initializer
import coroutines.coroutineComponent
import extensions.doOnActivityCreated
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import updates.UpdateState
import updates.updateComponent

class UpdateServiceInitializer : Initializer<Unit> {

    override fun dependencies(): List<Class<out Initializer<*>>> = emptyList()

    override fun create(context: Context) {
        initialize(context)
    }

    fun initialize(context: Context) {
        // This block runs on each activity creation, not once at startup.
        doOnActivityCreated(context) { _: Activity, _: Bundle? ->
            val updateManager = updateComponent(context).updateManager.value
            val appScope = coroutineComponent(context).appScope

            updateManager.observeState()
                .onEach { state ->
                    updateService(context, state)
                }
                .launchIn(appScope)
        }
    }

    /**
     * The flag records whether startService was last issued, and it is shared by every collector
     * this instance launches.
     */
    private var serviceRunning = false
    private fun updateService(context: Context, state: UpdateState) {
        // Only a change of state acts. For example, an unfinished state while stopped calls start
        // and sets the flag to true, another unfinished state does nothing, and a finished state
        // calls stop and resets the flag.
        when {
            state.isFinished() && serviceRunning -> {
                context.stopService(
                    Intent(
                        context, UpdateService::class.java
                    )
                )
                serviceRunning = false
            }
            !state.isFinished() && !serviceRunning -> {
                context.startService(
                    Intent(
                        context, UpdateService::class.java
                    )
                )
                serviceRunning = true
            }
        }
    }
}
