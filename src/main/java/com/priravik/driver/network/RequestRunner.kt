package com.priravik.driver.network

import android.content.Context
import api.ApiException
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.JsonParser
import com.priravik.driver.app.RequestResult
import java.io.IOException
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.lang.reflect.TypeVariable
import java.util.concurrent.Executors
import network.ApiClient
import network.networkComponent
import support.ui.util.UiExecutor

/** One call's answer decoded into the asked type, and how the call went. */
class CallOutcome<T>(@JvmField val data: T?, @JvmField val result: RequestResult)

/**
 * Runs the app's request classes: the call on a background thread through [ApiClient], the answer
 * back on the main thread. A named server call is `POST api/v1/call/{Name}` with its params as a
 * JSON object of strings; every answer is JSON decoded with Gson into the type the caller asks
 * (a String is the answer's text, a JSON string unquoted; an empty answer is null).
 */
object RequestRunner {
    private val executor = Executors.newCachedThreadPool { Thread(it, "request").apply { isDaemon = true } }
    private val gson = Gson()

    fun <T> run(context: Context, type: Type, call: (ApiClient) -> String, deliver: (CallOutcome<T>) -> Unit) {
        val client = networkComponent(context).apiClient
        executor.execute {
            val outcome = perform<T>(client, type, call)
            UiExecutor.post { deliver(outcome) }
        }
    }

    /** The named call [name] with [params]: its answer's text. */
    fun callNamed(client: ApiClient, name: String, params: Map<String, String?>): String {
        val body = JsonObject()
        params.forEach { (key, value) -> body.addProperty(key, value) }
        return client.postText("api/v1/call/$name", body)
    }

    fun <T> perform(client: ApiClient, type: Type, call: (ApiClient) -> String): CallOutcome<T> =
        try {
            val raw = call(client)
            try {
                CallOutcome(decode<T>(raw, type), RequestResult(true, false, 200, null, raw))
            } catch (e: JsonParseException) {
                CallOutcome(null, RequestResult(false, true, 200, e.message, raw))
            }
        } catch (e: ApiException) {
            CallOutcome(null, RequestResult(false, true, e.code, e.message, null))
        } catch (e: IOException) {
            CallOutcome(null, RequestResult(false, false, 0, e.message, null))
        }

    @Suppress("UNCHECKED_CAST")
    fun <T> decode(raw: String, type: Type): T? {
        if (raw.isBlank()) return null
        if (type == String::class.java) {
            val json = runCatching { JsonParser.parseString(raw) }.getOrNull()
            return (if (json != null && json.isJsonPrimitive && json.asJsonPrimitive.isString) json.asString else raw) as T
        }
        return gson.fromJson<T>(raw, type)
    }

    /** The type a subclass of [cls] gave to the first type parameter of its ancestor [root]. */
    fun resultType(cls: Class<*>, root: Class<*>): Type {
        var current: Class<*> = cls
        var bindings: Map<TypeVariable<*>, Type> = emptyMap()
        while (current != root) {
            val parent = current.superclass ?: break
            val generic = current.genericSuperclass
            val args = (generic as? ParameterizedType)?.actualTypeArguments?.map { (it as? TypeVariable<*>)?.let(bindings::get) ?: it }
            bindings = if (args == null) emptyMap() else parent.typeParameters.zip(args).toMap()
            current = parent
        }
        val type = root.typeParameters.firstOrNull()?.let(bindings::get)
        require(type != null && type !is TypeVariable<*>) { "${cls.name} must name the answer type of ${root.simpleName}" }
        return type
    }
}
