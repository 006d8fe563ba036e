/*
 * Starts InitializationProvider as the host does at process start and checks that five
 * initializers run eagerly. It then checks their effects: the front activity is tracked once
 * LoginActivity is shown, the install source is stored as "unknown", and the update service starts
 * while an update is downloading and stops once it is installed. The second test launches a
 * failing coroutine under ExceptionHandler and checks that the join returns. It also checks that
 * initializing with a context that is not an application leaves the front activity as it was.
 */
package com.priravik.driver.startup

import android.content.ContextWrapper
import android.os.Looper
import androidx.startup.AppInitializer
import androidx.startup.InitializationProvider
import com.priravik.driver.activities.LoginActivity
import com.priravik.shared.feature.order_status_panel.ShowDialogWrapperInitializer
import com.priravik.update.UpdateService
import com.priravik.update.UpdateServiceInitializer
import com.quararo.analytics.AppsFlyerApiInitializer
import com.quararo.analytics.ExceptionHandler
import com.quararo.analytics.InstallSourceInitializer
import dialog.ShowDialogWrapperCallbacks
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import updates.UpdateState
import updates.updateComponent

/** The start-up work runs from the manifest's initialization provider when the app starts. */
@RunWith(RobolectricTestRunner::class)
class StartupWorkTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun initializersRunAtStartAndFollowTheScreens() {
        // as the host does at the process start: the manifest's initialization provider
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.priravik.driver.androidx-startup")
        val startup = AppInitializer.getInstance(app)
        listOf<Class<out androidx.startup.Initializer<*>>>(ShowDialogWrapperInitializer::class.java, UpdateServiceInitializer::class.java, AppsFlyerApiInitializer::class.java,
            InstallSourceInitializer::class.java, com.priravik.shared.feature.vpn_check.background.VpnCheckInitializer::class.java)
            .forEach { assertTrue(it.simpleName, startup.isEagerlyInitialized(it)) }

        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // Running the main looper lets callbacks posted during the activity's start happen before
        // the checks.
        shadowOf(Looper.getMainLooper()).idle()
        assertSame(login, ShowDialogWrapperCallbacks.frontActivity)
        // The install source is read from the "driver" preferences.
        assertEquals("unknown", app.getSharedPreferences("driver", 0).getString("install_source", null))

        // an unfinished update keeps the update service running; a finished one stops it
        val updates = updateComponent(app).updateManager.value
        // A download at 40 starts UpdateService. Installed later stops it.
        updates.publish(UpdateState.Downloading(40))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(UpdateService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        updates.publish(UpdateState.Installed)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(UpdateService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
    }

    @Test
    fun aFailingCoroutineIsLoggedAndAContextThatIsNoApplicationIsSkipped() {
        runBlocking {
            // The error is passed to the handler instead of being rethrown, so join returns and
            // runBlocking ends normally.
            CoroutineScope(Dispatchers.Default + ExceptionHandler(CoroutineExceptionHandler)).launch { error("boom") }.join()
        }
        val before = ShowDialogWrapperCallbacks.frontActivity
        // A ContextWrapper around null gives no application, so the initializer does not register
        // its callbacks and frontActivity stays the same.
        ShowDialogWrapperInitializer().initialize(ContextWrapper(null))
        assertSame(before, ShowDialogWrapperCallbacks.frontActivity)
    }
}
