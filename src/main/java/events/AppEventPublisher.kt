package events

import android.content.Context
import com.priravik.driver.common.ui.MessageHelper
import eventmodel.AppEvent

/** Carries app events out of the screen that sends them: a message is shown to the driver even when its screen closes. */
class AppEventPublisher(context: Context) {
    private val context = context.applicationContext

    fun publish(event: AppEvent) = when (event) {
        is AppEvent.ShowMessage -> if (!event.text.isNullOrEmpty()) MessageHelper.show(context, event.text, false) else Unit
    }

    fun send(event: AppEvent) = publish(event)
}
