package chat

import android.content.Context
import di.component

class ChatComponent {
    val chatRepository = ChatRepository()
}

fun chatComponent(context: Context): ChatComponent = component(context, ChatComponent::class.java) { ChatComponent() }

/** Handed to the login flow; its calls come with the screens that use it. */
class ChatRepository
