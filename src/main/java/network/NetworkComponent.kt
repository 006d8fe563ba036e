package network

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import account.accountComponent
import api.ApiException
import app.appComponent
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import di.component
import http.createRequestBody
import java.io.IOException
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody

class NetworkComponent(context: Context) {
    val apiClient = ApiClient(context) { accountComponent(context).userRepository.token }
    val lazyConnectionMonitor = lazy { ConnectionMonitor(context) }
}

fun networkComponent(context: Context): NetworkComponent =
    component(context, NetworkComponent::class.java) { NetworkComponent(it) }

/**
 * Sends the app's calls to the dispatch server. The base URL is the setting "server_url";
 * the token of the signed-in driver, when there is one, goes with every call.
 */
class ApiClient(context: Context, private val token: () -> String?) {
    private val prefs = appComponent(context).prefs
    private val http = OkHttpClient()

    @Throws(IOException::class, ApiException::class)
    fun get(path: String): JsonObject = toJson(send("GET", path))

    @Throws(IOException::class, ApiException::class)
    fun post(path: String, body: JsonObject): JsonObject = toJson(postText(path, body))

    /** POSTs the JSON [body]; returns the answer's text as it came. */
    @Throws(IOException::class, ApiException::class)
    fun postText(path: String, body: JsonElement): String = send("POST", path, body = createRequestBody(body.toString().toByteArray()))

    private fun toJson(text: String): JsonObject = if (text.isBlank()) JsonObject() else JsonParser.parseString(text).asJsonObject

    /**
     * A call with any [method], [query] parameters (null values are left out) and [body], for
     * answers that are not a JSON object; returns the answer's text as it came.
     */
    @Throws(IOException::class, ApiException::class)
    fun send(method: String, path: String, query: Map<String, String?> = emptyMap(), body: RequestBody? = null): String {
        val baseUrl = prefs.getString(KEY_SERVER_URL, null) ?: throw IOException("No server is set")
        val url = (baseUrl.trimEnd('/') + "/" + path).toHttpUrl().newBuilder()
        query.forEach { (name, value) -> if (value != null) url.addQueryParameter(name, value) }
        val request = Request.Builder().url(url.build()).method(method, body ?: if (method == "GET") null else createRequestBody(ByteArray(0)))
        token()?.let { request.header("Authorization", "Bearer $it") }
        http.newCall(request.build()).execute().use { response ->
            val text = response.body?.string().orEmpty()
            if (!response.isSuccessful) {
                val message = runCatching { JsonParser.parseString(text).asJsonObject.get("message")?.asString }.getOrNull()
                throw ApiException(response.code, message ?: response.message)
            }
            return text
        }
    }

    companion object {
        const val KEY_SERVER_URL = "server_url"
    }
}

class ConnectionMonitor(private val context: Context) {
    val isConnected: Boolean
        get() {
            val manager = context.getSystemService(ConnectivityManager::class.java) ?: return true
            val capabilities = manager.getNetworkCapabilities(manager.activeNetwork) ?: return false
            return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        }
}
