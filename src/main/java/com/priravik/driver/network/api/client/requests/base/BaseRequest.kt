package com.priravik.driver.network.api.client.requests.base

import android.content.Context
import com.priravik.driver.app.RequestResult
import com.priravik.driver.network.RequestRunner

/**
 * A named server call with its params (`POST api/v1/call/{name}`, see [RequestRunner]). Its answer
 * is decoded into [T], the type argument the subclass gives, and handed to [onResult] on the main
 * thread. The screen starts it with [execute]; [onPrepare] (or [onStart]) may keep it from
 * starting.
 */
abstract class BaseRequest<T>(val name: String) {
    @Volatile
    var isCancelled = false
        private set

    open fun getParams(): Map<String, String> = emptyMap()

    open fun onPrepare(): Boolean = onStart()

    open fun onStart(): Boolean = true

    open fun onResult(result: T?, requestResult: RequestResult) = onResponse(result, requestResult)

    open fun onResponse(response: T?, requestResult: RequestResult) {}

    /** Starts the call (on the main thread); false when it was cancelled or [onPrepare] said no. */
    fun execute(context: Context): Boolean {
        if (isCancelled || !onPrepare()) return false
        val params = getParams()
        val type = RequestRunner.resultType(javaClass, BaseRequest::class.java)
        RequestRunner.run<T>(context, type, { RequestRunner.callNamed(it, name, params) }) {
            if (!isCancelled) onResult(it.data, it.result)
        }
        return true
    }

    /** No result is delivered after this. */
    fun cancel() {
        isCancelled = true
    }
}
