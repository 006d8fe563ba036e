package config

import android.content.Context
import androidx.lifecycle.MutableLiveData
import di.component

class ConfigComponent {
    val appConfig = MutableLiveData(AppConfig())
    val userConfig = MutableLiveData(UserConfig())
}

fun configComponent(context: Context): ConfigComponent = component(context, ConfigComponent::class.java) { ConfigComponent() }

/** [loginTimeoutMs]: how long loading the session may take; [loginHelpUrl]: a page shown when it takes longer. */
data class AppConfig(val loginTimeoutMs: Long = 30_000, val loginHelpUrl: String = "")

/** [showNetworkProblems]: whether the splash tells the driver that the device is offline. */
data class UserConfig(val showNetworkProblems: Boolean = true)
