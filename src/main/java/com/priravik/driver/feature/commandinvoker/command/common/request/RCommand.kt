/*
 * Runs a request through three hooks in a fixed order: an optional guard, the suspending request,
 * and then afterRequest, which receives either the result or the caught failure.
 */
package com.priravik.driver.feature.commandinvoker.command.common.request

import invoker.CommandInvokerProvider

import java.util.concurrent.CancellationException

abstract class RCommand<R> : CommandInvokerProvider {

    override suspend fun execute() {
        // When the guard returns false, both request and afterRequest are skipped.
        if (!beforeRequest()) return

        try {
            val result = request()
            // This call sits inside the try, so if afterRequest throws here, afterRequest is
            // called a second time with a null result and a failure.
            afterRequest(result, EventArgs.success())
        } catch (e: CancellationException) {
            throw e // Rethrow to allow coroutine cancellation to propagate
        } catch (e: Throwable) {
            afterRequest(null, EventArgs.failure(e))
        }
    }

    open fun beforeRequest(): Boolean {
        return true
    }

    abstract suspend fun request(): R?

    open fun afterRequest(result: R?, args: EventArgs) {}

}
