package notifications

import android.content.Context
import di.component

class NotificationsComponent {
    val notificationsRepository = NotificationsRepository()
}

fun notificationsComponent(context: Context): NotificationsComponent = component(context, NotificationsComponent::class.java) { NotificationsComponent() }

/** Handed to the login flow; its calls come with the screens that use it. */
class NotificationsRepository
