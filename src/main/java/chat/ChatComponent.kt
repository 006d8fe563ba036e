package chat

import android.content.Context
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.priravik.driver.network.RequestRunner
import di.component
import java.lang.reflect.Type
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import network.networkComponent

class ChatComponent(context: Context) {
    val chatRepository = ChatRepository(context)
}

fun chatComponent(context: Context): ChatComponent = component(context, ChatComponent::class.java) { ChatComponent(it) }

/** A chat channel of the driver: with the operators, or (an id starting with "-") with an order's client. */
data class ChatChannel(val id: String, val name: String?, val unread: Int = 0)

data class ChatMessage(val id: Long, val text: String, val author: String?, val date: String?, val mine: Boolean)

/**
 * The driver's chats on the server: `GET api/v1/chat/channels`, `GET api/v1/chat/{id}/messages?limit=`
 * (the last [limit] messages, all for -1), `POST api/v1/chat/{id}/messages {text}` (the stored message).
 * The calls throw the server's or the connection's failure.
 */
class ChatRepository(context: Context) {
    private val client by lazy { networkComponent(context).apiClient }

    suspend fun channels(): List<ChatChannel> = call(object : TypeToken<List<ChatChannel>>() {}.type) { it.send("GET", "api/v1/chat/channels") }

    suspend fun messages(channelId: String, limit: Int): List<ChatMessage> =
        call(object : TypeToken<List<ChatMessage>>() {}.type) { it.send("GET", "api/v1/chat/$channelId/messages", mapOf("limit" to limit.toString())) }

    suspend fun send(channelId: String, text: String): ChatMessage =
        call(ChatMessage::class.java) { it.postText("api/v1/chat/$channelId/messages", JsonObject().apply { addProperty("text", text) }) }

    private suspend fun <T> call(type: Type, request: (network.ApiClient) -> String): T = withContext(Dispatchers.IO) {
        RequestRunner.decode<T>(request(client), type)!!
    }
}
