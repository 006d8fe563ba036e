package eventmodel

/** Something a screen tells the rest of the app, which outlives the screen. */
sealed class AppEvent {
    /** A message for the driver. */
    data class ShowMessage(val text: String?) : AppEvent()

    data class Message(val text: String?) : AppEvent()
}
