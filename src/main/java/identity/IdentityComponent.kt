package identity

import account.accountComponent
import android.content.Context

/** Who uses the app, as outside services know them: the signed-in driver's login. */
class IdentityComponent(private val context: Context) {
    inner class CustomerIdSource {
        fun customerUserId(): String? = accountComponent(context).userRepository.login
    }

    fun customerIdSource() = CustomerIdSource()

    companion object {
        fun get(context: Context) = IdentityComponent(context.applicationContext)
    }
}
