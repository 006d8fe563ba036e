package com.priravik.driver.feature.session

import account.accountComponent
import android.content.Context
import androidx.startup.Initializer
import com.priravik.driver.app.AppState

/** Starts the driver's session work once the wizard is through: the app counts as signed in when a session token is kept. */
class SessionInitializer : Initializer<Unit> {
    override fun create(context: Context) {
        AppState.loggedIn = accountComponent(context).userRepository.token != null
    }

    override fun dependencies(): List<Class<out Initializer<*>>> = emptyList()
}
