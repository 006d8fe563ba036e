package message

/** A text for the driver, or a link ([url]) to open. */
data class Message(val text: String, val kind: Kind = Kind.Info) {
    enum class Kind { Info, Error }

    val url: String get() = text
}
