/*
 * Runs at app startup through androidx.startup and launches install-source tracking on the
 * application scope, so create returns without waiting. It declares no initializers that it
 * depends on.
 */
package com.quararo.analytics

import android.content.Context
import androidx.startup.Initializer
import component.AppComponent
import injection.appComponent
import kotlinx.coroutines.launch

class InstallSourceInitializer : Initializer<Unit> {

    override fun create(context: Context) {
        startSourceTracking(context)
    }

    fun startSourceTracking(context: Context) {
        val appComponent = context.appComponent() as AppComponent
        appComponent.applicationScope().launch {
            appComponent.installSourceUseCase().update("")
        }
    }

    override fun dependencies(): List<Class<out Initializer<*>>> = emptyList()
}
