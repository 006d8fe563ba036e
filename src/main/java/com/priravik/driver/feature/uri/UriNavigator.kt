package com.priravik.driver.feature.uri

import android.content.Context
import android.content.Intent
import com.priravik.driver.activities.LoginActivity
import com.priravik.driver.app.AppState
import com.priravik.driver.ui.activities.MainActivity

/** Opens the app at its start: the main screen for a signed-in driver, else the login flow. */
object UriNavigator {
    @JvmStatic
    fun openApp(context: Context) {
        val screen = if (AppState.loggedIn) MainActivity::class.java else LoginActivity::class.java
        context.startActivity(Intent(context, screen).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP))
    }

    /** Back to the app's start (the main screen for a signed-in driver). */
    @JvmStatic
    fun navigateHome(context: Context) = openApp(context)

    /** A link the app doesn't know: the app opens as from its icon. */
    @JvmStatic
    fun openDefault(context: Context) = openApp(context)
}
