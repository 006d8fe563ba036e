/*
 * Gives the splash two routes in the login graph: to the welcome step with no arguments, and to
 * the next step with two boolean arguments. The class can't be instantiated; the routes come from
 * its companion object.
 */
package com.quararo.login.splash

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.priravik.screen.login_impl.R

/** The splash's routes in the login graph (LoginActivity), as Safe Args would make them. */
class SplashFragmentDirections private constructor() {
    /**
     * Being a data class, two next-step directions with the same flags are equal. Each
     * getArguments call builds a new Bundle under the keys sessionExpired and fromSplash, and the
     * next screen must read them by these names.
     */
    private data class ActionToNextStep(val sessionExpired: Boolean, val fromSplash: Boolean) : NavDirections {
        override fun getActionId(): Int = R.id.action_to_next_step

        override fun getArguments(): Bundle = Bundle().apply {
            putBoolean("sessionExpired", sessionExpired)
            putBoolean("fromSplash", fromSplash)
        }
    }

    companion object {
        fun actionToWelcome(): NavDirections = ActionOnlyNavDirections(R.id.action_to_welcome)

        fun actionToNextStep(sessionExpired: Boolean, fromSplash: Boolean): NavDirections =
            ActionToNextStep(sessionExpired, fromSplash)
    }
}
