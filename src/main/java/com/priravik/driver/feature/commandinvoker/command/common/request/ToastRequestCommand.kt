package com.priravik.driver.feature.commandinvoker.command.common.request

import http.HttpClient
import http.HttpMethod
import http.RequestBuilder
import org.koin.core.context.GlobalContext
import serialization.defaultJson

/**
 * A named server call ([name]) with the subclass's [params], whose text answer is shown as a
 * toast (a failure too). [forceUpdate]: the call changes the driver's state.
 */
abstract class ToastRequestCommand(
    private val name: String,
    val forceUpdate: Boolean = false,
    private val httpClient: HttpClient = GlobalContext.get().get(),
) : ToastRCommand(GlobalContext.get().get()) {

    abstract val params: Map<String, String>

    override suspend fun request(): String? {
        val builder = RequestBuilder().apply {
            setMethod(HttpMethod.GET)
            this@ToastRequestCommand.params.forEach { (key, value) -> addParameter(key, value) }
        }
        val body = httpClient.execute(name, builder).body ?: return null
        return defaultJson().decodeFromString<String?>(body)
    }
}
