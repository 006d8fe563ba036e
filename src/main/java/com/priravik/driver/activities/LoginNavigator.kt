/*
 * Supplies the login flow's exits: an ErrorActivity intent when the driver is turned away, and
 * MainActivity started with the launch intent.
 */
package com.priravik.driver.activities

import android.content.Context
import android.content.Intent
import com.priravik.driver.ui.activities.MainActivity
import login.NavigatorHolder

/** Where the login flow goes on to in this app. */
class LoginNavigator : NavigatorHolder {
    override fun createErrorIntent(context: Context, errorText: String): Intent = ErrorActivity.newIntent(context, errorText)

    override fun navigate(context: Context, launchIntent: Intent, message: String?) {
        // A null message is still put in as an extra.
        context.startActivity(MainActivity.newIntent(context, launchIntent).putExtra(MainActivity.EXTRA_MESSAGE, message))
    }
}
