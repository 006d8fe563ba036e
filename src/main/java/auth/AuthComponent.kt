package auth

import account.UserRepository
import account.accountComponent
import android.content.Context
import androidx.lifecycle.MutableLiveData
import api.ApiException
import com.google.gson.JsonObject
import di.component
import network.ApiClient
import network.networkComponent
import profile.Profile
import profile.profileComponent

class AuthComponent(context: Context) {
    val lazySessionRepository = lazy {
        SessionRepository(networkComponent(context).apiClient, accountComponent(context).userRepository, profileComponent(context).profile)
    }
}

fun authComponent(context: Context): AuthComponent = component(context, AuthComponent::class.java) { AuthComponent(it) }

/** Sign-in took longer than the server allows; [link] is a page that tells the driver more. */
class LoginTimeoutException(val link: String) : Exception("Login timed out")

/** What the server says of a loaded session: the profile and, at times, a message for the driver. */
class Session(val profile: Profile, val message: String?)

class SessionRepository(
    private val client: ApiClient,
    private val userRepository: UserRepository,
    private val profile: MutableLiveData<Profile?>
) {
    /** Loads the saved session from the server; a rejected token is dropped. */
    fun load(): Session {
        try {
            return toSession(client.get("api/v1/session"))
        } catch (e: ApiException) {
            if (e.code == 401) userRepository.clear()
            throw e
        }
    }

    fun signIn(login: String, password: String): Session {
        val body = JsonObject().apply {
            addProperty("login", login)
            addProperty("password", password)
        }
        val answer = client.post("api/v1/login", body)
        userRepository.save(login, answer.get("token").asString)
        return toSession(answer)
    }

    private fun toSession(json: JsonObject): Session {
        val driver = json.getAsJsonObject("profile")
        val session = Session(
            Profile(driver.get("callsign").asString, driver.get("name").asString),
            json.get("message")?.takeUnless { it.isJsonNull }?.asString
        )
        profile.postValue(session.profile)
        com.priravik.driver.app.AppState.shiftState = json.get("status")?.takeUnless { it.isJsonNull }?.asString
        com.priravik.driver.app.AppState.currency = json.get("currency")?.takeUnless { it.isJsonNull }?.asString.orEmpty()
        return session
    }
}
