/*
 * Shared base for the screen tests: before each test it starts the stub server and writes its url
 * to "server_url", and afterwards it stops the server. Helpers sign in with a fixed password, wait
 * on a condition at a 20 ms interval and pop the next activity the app started.
 */
package com.priravik.driver.support

import android.app.Application
import android.content.Intent
import app.appComponent
import login.loginComponent
import org.junit.After
import org.junit.Before
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.DispatchServer

/** The support, chat and news tests' setting: the stub server up and "server_url" pointed at it. */
abstract class ServerTest {
    protected val app: Application get() = RuntimeEnvironment.getApplication()
    protected lateinit var server: DispatchServer

    @Before
    fun startServer() {
        server = DispatchServer(0).start()
        // commit() writes synchronously, so the url is stored before any screen in the test reads
        // it.
        appComponent(app).prefs.edit().putString("server_url", server.url()).commit()
    }

    @After
    fun stopServer() = server.stop()

    /**
     * Every sign-in uses the password "secret"; only the login can be changed.
     */
    protected fun signIn(login: String = "driver1") = loginComponent(app).loginRepository.signIn(login, "secret")

    protected fun waitFor(condition: () -> Boolean) = com.priravik.driver.waitFor(java.time.Duration.ofMillis(20), condition)

    /**
     * Pops the oldest recorded start, returning null when none is pending.
     */
    protected fun nextStarted(): Intent? = shadowOf(app).nextStartedActivity
}
