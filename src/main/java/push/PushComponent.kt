package push

import android.content.Context
import app.appComponent
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull

/** The push token of this install (no push service runs here, so it stays as last saved). */
class PushComponent(context: Context) {
    class PushTokenStore(context: Context) {
        private val token = MutableStateFlow(appComponent(context).prefs.getString("push_token", null))

        fun tokenFlow(): Flow<String> = token.filterNotNull()
    }

    private val store = lazy { PushTokenStore(context) }

    fun pushTokenStore() = store

    companion object {
        fun get(context: Context) = di.component(context, PushComponent::class.java) { PushComponent(it) }
    }
}
