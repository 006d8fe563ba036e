/*
 * Runs named BaseRequest calls against a local DispatchServer and checks the data and
 * RequestResult each call hands back. call() executes the request and pumps the main looper,
 * sleeping 20 ms between up to 250 passes (about 5 seconds), until the callback has stored its
 * outcome. cities() decodes the "Cities" call into CityItem values. One test covers a decoded
 * answer, an unknown call and an unreachable server.
 */
package com.priravik.driver.network

import android.app.Application
import android.os.Looper
import app.appComponent
import com.priravik.driver.app.RequestResult
import com.priravik.driver.network.api.requests.base.handlers.BaseRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.DispatchServer

/** A named call's answer: decoded on success, a server fault for an error status, a connection failure without an answer. */
@RunWith(RobolectricTestRunner::class)
class NamedCallTest {
    /**
     * The shape the Cities answer decodes into; only name is checked.
     */
    class CityItem(val id: Long, val name: String)

    private val app: Application get() = RuntimeEnvironment.getApplication()
    private lateinit var server: DispatchServer

    @Before
    fun setUp() {
        server = DispatchServer(0).start()
        useServer(server.url())
    }

    @After
    fun tearDown() = server.stop()

    private fun useServer(url: String) = appComponent(app).prefs.edit().putString("server_url", url).commit()

    private fun <T> call(request: (done: (T?, RequestResult) -> Unit) -> BaseRequest<T>): Pair<T?, RequestResult> {
        var outcome: Pair<T?, RequestResult>? = null
        request { data, result -> outcome = data to result }.execute(app)
        repeat(250) {
            shadowOf(Looper.getMainLooper()).idle()
            // repeat is inline, so this return leaves call() itself with the outcome.
            outcome?.let { return it }
            Thread.sleep(20)
        }
        fail("timed out")
        // fail() always throws, but Kotlin sees it as returning, so this line gives the function
        // its required result type.
        throw AssertionError()
    }

    private fun cities() = call<Array<CityItem>> { done ->
        object : BaseRequest<Array<CityItem>>("Cities") {
            override fun onResponse(response: Array<CityItem>?, requestResult: RequestResult) = done(response, requestResult)
        }
    }

    @Test
    fun answersBecomeResults() {
        val (list, ok) = cities()
        assertTrue(ok.success)
        assertEquals(listOf("Kazan", "Samara"), list!!.map { it.name })

        val (nothing, refused) = call<String> { done ->
            object : BaseRequest<String>("NoSuchCall") {
                override fun onResult(result: String?, requestResult: RequestResult) = done(result, requestResult)
            }
        }
        assertNull(nothing)
        // An unknown call is a server fault: success is false, with serverError and error both
        // set.
        assertTrue(!refused.success && refused.serverError && refused.error)
        assertEquals(404, refused.code)
        assertEquals("Unknown call NoSuchCall", refused.message)

        // With the server stopped, the next call cannot connect and gets no answer at all.
        server.stop()
        val (none, unreachable) = cities()
        assertNull(none)
        assertFalse(unreachable.success || unreachable.serverError)
    }
}
