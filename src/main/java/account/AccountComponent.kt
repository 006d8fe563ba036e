package account

import android.content.Context
import app.appComponent
import di.component

class AccountComponent(context: Context) {
    val userRepository = UserRepository(context)
}

fun accountComponent(context: Context): AccountComponent =
    component(context, AccountComponent::class.java) { AccountComponent(it) }

/** The signed-in driver's login and session token, kept in the app's settings. */
class UserRepository(context: Context) {
    private val prefs = appComponent(context).prefs

    val token: String? get() = prefs.getString("token", null)
    val login: String? get() = prefs.getString("login", null)

    fun save(login: String, token: String) {
        prefs.edit().putString("login", login).putString("token", token).apply()
    }

    fun clear() {
        prefs.edit().remove("login").remove("token").apply()
    }
}
