/*
 * Builds the login flow's dependencies through di.component, keyed by LoginComponent's class, and
 * wires them together. The repository signs in through the auth session repository and then stores
 * the login in the app preferences. The analytics prefix every event with "login_".
 */
package login

import analytics.AnalyticsTracker
import analytics.analyticsComponent
import android.content.Context
import android.content.Intent
import app.appComponent
import auth.Session
import auth.authComponent
import di.component

class LoginComponent(context: Context) {
    val loginSettings = LoginSettings(context)
    /**
     * The session repository is resolved only on the first signIn call.
     */
    val loginRepository = LoginRepository(authComponent(context).lazySessionRepository, loginSettings)
    val loginAnalytics = LoginAnalytics(analyticsComponent(context).lazyAnalyticsTracker)
}

fun loginComponent(context: Context): LoginComponent = component(context, LoginComponent::class.java) { LoginComponent(it) }

/** Where the login flow goes on to: the app hands out its own through DependenciesProvider. */
interface NavigatorHolder {
    fun createErrorIntent(context: Context, errorText: String): Intent
    fun navigate(context: Context, launchIntent: Intent, message: String?)
}

class LoginSettings(context: Context) {
    private val prefs = appComponent(context).prefs

    /** The login the driver last signed in with, offered again on the welcome step. */
    var lastLogin: String
        get() = prefs.getString("last_login", "")!!
        set(value) = prefs.edit().putString("last_login", value).apply()
}

class LoginRepository(private val sessionRepository: Lazy<auth.SessionRepository>, private val settings: LoginSettings) {
    /**
     * The login is stored only after signIn returns, so a failed sign-in that throws leaves the
     * last login unchanged.
     */
    fun signIn(login: String, password: String): Session =
        sessionRepository.value.signIn(login, password).also { settings.lastLogin = login }
}

class LoginAnalytics(private val tracker: Lazy<AnalyticsTracker>) {
    /**
     * For example, "logged_out" is tracked as "login_logged_out".
     */
    fun track(event: String) = tracker.value.track("login_$event")

    fun onLoggedOut() = track("logged_out")
}
