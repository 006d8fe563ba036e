/*
 * Builds the login navigation graph in code, from the splash to the welcome screen, and routes
 * back presses. Both splash actions pop the splash off the stack, so the welcome screen becomes
 * the root. Back on the splash goes to its view model instead of closing the activity.
 */
package com.priravik.driver.activities

import android.os.Bundle
import androidx.activity.addCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavType
import androidx.navigation.createGraph
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.fragment.fragment
import com.priravik.driver.R
import com.quararo.login.splash.SplashFragment
import com.quararo.login.splash.SplashViewModel
import com.quararo.login.welcome.WelcomeFragment

/** The launcher: hosts the login flow, which starts with the splash. */
class LoginActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        val host = supportFragmentManager.findFragmentById(R.id.nav_host) as NavHostFragment
        val navController = host.navController
        // The graph must be set before any navigation, and the splash is its start destination.
        navController.graph = navController.createGraph(R.id.login_graph, R.id.splash) {
            fragment<SplashFragment>(R.id.splash) {
                action(R.id.action_to_welcome) {
                    destinationId = R.id.welcome
                    navOptions { popUpTo(R.id.splash) { inclusive = true } }
                }
                // This action leads to the same welcome screen as the one above, with the same
                // pop.
                action(R.id.action_to_next_step) {
                    destinationId = R.id.welcome
                    navOptions { popUpTo(R.id.splash) { inclusive = true } }
                }
            }
            fragment<WelcomeFragment>(R.id.welcome) {
                // Both flags are false when an action passes no arguments.
                argument("sessionExpired") { type = NavType.BoolType; defaultValue = false }
                argument("fromSplash") { type = NavType.BoolType; defaultValue = false }
            }
        }
        // Back on the splash asks whether to leave the app.
        onBackPressedDispatcher.addCallback(this) {
            val splash = host.childFragmentManager.primaryNavigationFragment as? SplashFragment
            if (splash != null) {
                // The provider is scoped to the splash fragment, so it gets the view model stored
                // for that fragment.
                ViewModelProvider(splash)[SplashViewModel::class.java].onBackPressed()
            } else {
                // Turning this callback off for one dispatch lets the default back handling run;
                // it is then turned on again for later presses.
                isEnabled = false
                onBackPressedDispatcher.onBackPressed()
                isEnabled = true
            }
        }
    }
}
