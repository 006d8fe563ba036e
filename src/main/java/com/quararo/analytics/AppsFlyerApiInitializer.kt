/*
 * Starts the AppsFlyer SDK lazily through androidx.startup: create only registers an activity
 * callback, and the first resumed activity triggers a one-time setup on a background coroutine
 * scope. The setup gathers config, customer id, UID storage and the push token store from
 * component lookups, then initializes and starts the SDK and saves its UID. After that it keeps
 * passing each push token from the flow to the SDK for uninstall tracking. Uncaught failures in
 * the scope are logged by ExceptionHandler.
 */
package com.quararo.analytics

import android.app.Activity
import android.app.Application
import android.content.Context
import androidx.startup.Initializer
import appconfig.ConfigComponent
import attribution.AttributionComponent
import com.appsflyer.AFLogger
import com.appsflyer.AppsFlyerLib
import identity.IdentityComponent
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import lifecycle.ActivityLifecycleCallbacksAdapter
import push.PushComponent
import tracking.TrackingComponent

class AppsFlyerApiInitializer : Initializer<Unit> {

    /**
     * Registered under the CoroutineExceptionHandler key, so uncaught failures in launched
     * coroutines are logged rather than rethrown.
     */
    private val exceptionHandler = ExceptionHandler(CoroutineExceptionHandler)
    private val scope = CoroutineScope(Dispatchers.Default + exceptionHandler)
    private val appsFlyer by lazy { AppsFlyerLib.getInstance() }

    override fun dependencies(): List<Class<out Initializer<*>>> = emptyList()

    override fun create(context: Context) {
        registerLifecycleCallbacks(context)
    }

    fun registerLifecycleCallbacks(context: Context) {
        // If the application context is not an Application, nothing is registered and the SDK is
        // never started.
        val app = context.applicationContext as? Application ?: return

        // The SDK is started once, on the first resumed activity
        app.registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacksAdapter() {
            override fun onActivityResumed(activity: Activity) {
                // Unregistering first keeps later resumes from running startInit again.
                app.unregisterActivityLifecycleCallbacks(this)
                startInit(app, activity)
            }
        })
    }

    private fun startInit(app: Application, activity: Activity) {
        scope.launch {
            val tracker = AppsFlyerTracker(scope, TrackingComponent.get(app).eventSender())
            val config = ConfigComponent.get(app).appsFlyerConfig()
            val deviceInfo = IdentityComponent.get(app).customerIdSource()
            val uidStore = AttributionComponent.get(app).uidStorage().value
            val userStore = PushComponent.get(app).pushTokenStore().value
            val afSdk = appsFlyer

            afSdk.setHost("", "appsflyersdk.com")
            // init must come before start, and the debug settings are applied between the two
            // calls.
            afSdk.init(config.devKey(), tracker, app)
            afSdk.setDebugLog(config.isDebug())
            if (config.isDebug()) {
                afSdk.setLogLevel(AFLogger.LogLevel.DEBUG)
            }
            afSdk.start(activity)

            // user id
            if (!config.isDebug()) {
                // The customer user id is set only when config.isDebug() is false.
                afSdk.setCustomerUserId(deviceInfo.customerUserId())
            }

            // save af id
            uidStore.save(afSdk.getAppsFlyerUID(app))

            afSdk.setOutOfStore(config.outOfStoreSource())

            // Collection runs in the launched coroutine for as long as the scope is alive, so
            // every new token is forwarded.
            userStore.tokenFlow()
                .onEach { token ->
                    afSdk.updateServerUninstallToken(app, token)
                }
                .launchIn(this)
        }
    }
}
