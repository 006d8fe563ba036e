package com.priravik.driver.feature.commandinvoker.command.common.request

import api.ApiException
import com.priravik.driver.network.RequestRunner
import command.Command
import http.createRequestBody
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import network.ApiClient
import okhttp3.RequestBody
import r9.ServerException

/**
 * A REST command: the builder's [Builder.method] on the path [Builder.action], through the
 * builder's [Builder.client]; the answer is JSON decoded into [R], the type argument the subclass
 * gives, and handed to [onRequested]. An error status from the server is a [ServerException]
 * (a server fault in [EventArgs]); no answer at all is a plain failure.
 */
abstract class StatusRequestCommand<R>(builder: Builder) : RCommand<R>() {
    private val method = builder.method
    private val action = builder.action
    private val client = builder.client

    open fun getRequestBody(): RequestBody? = (method as? RequestMethod.Post)?.let { createRequestBody(it.body) }

    override suspend fun request(): R? {
        val client = checkNotNull(client) { "No client for $action" }
        val body = getRequestBody()
        val raw = withContext(Dispatchers.IO) {
            try {
                client.send(method.name, action, body = body)
            } catch (e: ApiException) {
                throw ServerException(e.code, e.message)
            }
        }
        return RequestRunner.decode<R>(raw, RequestRunner.resultType(javaClass, StatusRequestCommand::class.java))
    }

    override fun afterRequest(result: R?, args: EventArgs) {
        onRequested(result, args)
        super.afterRequest(result, args)
    }

    open fun onRequested(response: R?, args: EventArgs) {}

    abstract class Builder {
        lateinit var method: RequestMethod
        lateinit var action: String
        /** The command changes the driver's state, which is to be loaded again after it. */
        var hasForceUpdate = false
        /** The command runs without showing progress. */
        var isHidden = false
        var client: ApiClient? = null
            private set

        fun client(client: ApiClient): Builder {
            this.client = client
            return this
        }

        abstract fun build(): Command
    }
}
