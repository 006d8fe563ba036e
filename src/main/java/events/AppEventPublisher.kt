package events

import android.content.Context
import com.priravik.driver.common.ui.MessageHelper
import eventmodel.AppEvent

/** Carries app events out of the screen that sends them: a message is shown to the driver even when its screen closes. */
class AppEventPublisher(context: Context) {
    private val context = context.applicationContext

    fun publish(event: AppEvent) = when (event) {
        is AppEvent.ShowMessage -> show(event.text)
        is AppEvent.Message -> show(event.text)
    }

    fun send(event: AppEvent) = publish(event)

    private fun show(text: String?) {
        if (!text.isNullOrEmpty()) MessageHelper.show(context, text, false)
    }
}
