/*
 * Port 0 lets the server choose a free port. Its URL is written with commit, synchronously, before
 * signIn runs. Each test gets its own server, which tearDown stops. waitFor passes the condition
 * to the waitFor in com.priravik.driver.
 */
package com.priravik.driver.profile

import android.app.Application
import app.appComponent
import login.loginComponent
import org.junit.After
import org.junit.Before
import org.robolectric.RuntimeEnvironment
import stubs.DispatchServer

/** The stub server up, the app pointed at it and driver1 signed in. */
abstract class ProfileTestBase {
    protected val app: Application get() = RuntimeEnvironment.getApplication()
    protected lateinit var server: DispatchServer

    @Before
    fun setUp() {
        server = DispatchServer(0).start()
        appComponent(app).prefs.edit().putString("server_url", server.url()).commit()
        loginComponent(app).loginRepository.signIn("driver1", "secret")
    }

    @After
    fun tearDown() = server.stop()

    protected fun waitFor(condition: () -> Boolean) = com.priravik.driver.waitFor(condition = condition)
}
