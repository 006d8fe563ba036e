/*
 * Decides where the splash goes, on creation and again on retry or on return from the error
 * screen. Without a saved session it goes straight to the welcome step. Otherwise it loads the
 * session on the IO dispatcher under a timeout and turns the outcome into one Message. State holds
 * only the network-problem text: it is set when a load error is shown and cleared after a
 * successful load.
 */
package com.quararo.login.splash

import account.AccountComponent
import analytics.AnalyticsTracker
import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import api.ApiException
import app.DeviceSettings
import auth.LoginTimeoutException
import auth.SessionRepository
import chat.ChatRepository
import com.priravik.screen.login_impl.R
import config.AppConfig
import config.UserConfig
import documents.DocumentsRepository
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch
import kotlinx.coroutines.runInterruptible
import kotlinx.coroutines.withTimeout
import location.LocationMonitor
import location.LocationProvider
import login.LoginAnalytics
import login.LoginRepository
import login.LoginSettings
import network.ConnectionMonitor
import notifications.NotificationsRepository
import orders.OrdersRepository
import payments.PaymentsRepository
import permissions.PermissionChecker
import pk.SingleLiveEvent
import session.SessionChecker
import statistics.StatisticsRepository
import tariffs.TariffsRepository

/**
 * Loads the driver's saved session while the splash shows, then says where the login flow goes:
 * the main screen for a loaded session, the welcome step without one, sign-in again for a session
 * the server rejects, the error screen for a driver the server turns away.
 */
class SplashViewModel(
    accountComponent: AccountComponent,
    private val appContext: Context,
    deviceSettings: DeviceSettings,
    private val appConfig: AppConfig?,
    loginRepository: LoginRepository,
    private val sessionChecker: SessionChecker,
    private val loginAnalytics: LoginAnalytics,
    permissionChecker: PermissionChecker,
    private val userConfig: UserConfig?,
    private val sessionRepository: Lazy<SessionRepository>,
    ordersRepository: Lazy<OrdersRepository>,
    paymentsRepository: Lazy<PaymentsRepository>,
    notificationsRepository: Lazy<NotificationsRepository>,
    locationProvider: Lazy<LocationProvider>,
    locationMonitor: Lazy<LocationMonitor>,
    tariffsRepository: Lazy<TariffsRepository>,
    chatRepository: Lazy<ChatRepository>,
    documentsRepository: Lazy<DocumentsRepository>,
    analyticsTracker: Lazy<AnalyticsTracker>,
    loginSettings: LoginSettings,
    statisticsRepository: Lazy<StatisticsRepository>,
    private val connectionMonitor: Lazy<ConnectionMonitor>
) : ViewModel() {

    /** [networkProblem]: what the overlay tells of the connection, or null when there is nothing to tell. */
    data class State(val networkProblem: String? = null)

    /**
     * Each message is one-off, delivered through the SingleLiveEvent messages for the fragment to
     * act on.
     */
    sealed class Message {
        object ShowExitDialog : Message()
        class ShowLoadError(val error: Throwable) : Message()
        object Recreate : Message()
        object NavigateToMain : Message()
        class NavigateWithMessage(val message: String?) : Message()
        object NavigateToWelcome : Message()
        class NavigateWithFlag(val flag: Boolean) : Message()
        class ShowErrorScreen(val errorText: String) : Message()
    }

    private val mutableState = MutableLiveData(State())
    val state: LiveData<State> = mutableState
    val messages = SingleLiveEvent<Message>()

    init {
        load()
    }

    private fun load() {
        // Checked before any loading, so a driver without a session never waits for the network.
        if (!sessionChecker.hasSession()) {
            messages.value = Message.NavigateToWelcome
            return
        }
        viewModelScope.launch {
            try {
                // Without an app config, the timeout is the default one of a new AppConfig.
                val session = withTimeout(appConfig?.loginTimeoutMs ?: AppConfig().loginTimeoutMs) {
                    // runInterruptible lets the timeout interrupt the blocking load on its IO
                    // thread, instead of waiting for it to return.
                    runInterruptible(Dispatchers.IO) { sessionRepository.value.load() }
                }
                // Clears a network-problem text left by an earlier failed attempt.
                mutableState.value = State()
                loginAnalytics.track("session_loaded")
                // A session carrying a message goes on with that message; otherwise it goes to the
                // main screen.
                messages.value = session.message?.let { Message.NavigateWithMessage(it) } ?: Message.NavigateToMain
            } catch (e: TimeoutCancellationException) {
                // A timeout becomes a LoginTimeoutException carrying the help URL, or an empty
                // string without a config.
                showLoadError(LoginTimeoutException(appConfig?.loginHelpUrl.orEmpty()))
            } catch (e: ApiException) {
                when (e.code) {
                    // The token was dropped: the driver signs in again.
                    401 -> messages.value = Message.NavigateWithFlag(true)
                    // 403 goes to the error screen with the server's message, or an empty text
                    // when it has none.
                    403 -> messages.value = Message.ShowErrorScreen(e.message.orEmpty())
                    else -> showLoadError(e)
                }
            } catch (e: IOException) {
                showLoadError(e)
            }
        }
    }

    private fun showLoadError(error: Throwable) {
        // The overlay text shows only when the device is offline and network problems are not
        // turned off. A missing config, or a null setting, counts as turned on. Example: with
        // userConfig null and no connection, the text is shown.
        val offline = userConfig?.showNetworkProblems != false && !connectionMonitor.value.isConnected
        mutableState.value = State(if (offline) appContext.getString(R.string.network_problem) else null)
        messages.value = Message.ShowLoadError(error)
    }

    fun onErrorShown() = loginAnalytics.track("load_error_shown")

    /**
     * A retry runs the whole check again, so it goes to welcome if the session has gone meanwhile.
     */
    fun onRetryClick() = load()

    /** Back from the error screen: the session is loaded again. */
    fun onResultReceived() = load()

    fun onBackPressed() {
        // Back on the splash only asks whether to exit; it never leaves by itself.
        messages.value = Message.ShowExitDialog
    }
}
