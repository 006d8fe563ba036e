package http

import api.ApiException
import com.google.gson.JsonObject
import dto.CommandResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import network.ApiClient
import r9.ServerException
import timber.log.Timber

enum class HttpMethod { GET, POST }

/** A command's call: its method, its parameters and the driver's location parameters. */
class RequestBuilder {
    var method = HttpMethod.GET
        private set
    val params = LinkedHashMap<String, String>()

    fun setMethod(method: HttpMethod) {
        this.method = method
    }

    fun addParameter(name: String, value: Any?) {
        if (value != null) params[name] = value.toString()
    }

    fun addParameters(vararg pairs: Pair<String, Any?>) = pairs.forEach { addParameter(it.first, it.second) }

    fun setLocationParams(location: Map<String, String>) = params.putAll(location)
}

/**
 * Sends the commands' calls off the main thread: a bare name is the named call
 * `POST api/v1/call/{name}` with the parameters as its JSON body; a path is called with the
 * builder's method and the parameters as its query. An error status is a [ServerException].
 */
class HttpClient(private val client: ApiClient) {
    class Response(val body: String?, val headers: Map<String, String> = emptyMap())

    private val handler = ResponseHandler()

    suspend fun execute(path: String, builder: RequestBuilder): Response = withContext(Dispatchers.IO) {
        try {
            Response(if ('/' in path) {
                client.send(builder.method.name, path, builder.params)
            } else {
                client.postText("api/v1/call/$path", JsonObject().apply { builder.params.forEach(::addProperty) })
            })
        } catch (e: ApiException) {
            throw ServerException(e.code, e.message)
        }
    }

    fun responseHandler(): ResponseHandler = handler

    /** Keeps the last command answer that carried a universal dialog for the screens to show. */
    class ResponseHandler {
        var lastDialog: CommandResponse? = null
            private set

        fun handle(response: Any, headers: Map<String, String>) {
            if (response is CommandResponse && response.universalDialog != null) lastDialog = response
            Timber.d("command answer %s %s", response, headers)
        }
    }
}
