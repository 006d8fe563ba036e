package counter

/**
 * A badge or timer value shown by the app: a message count, or a period in milliseconds.
 */
data class Counter(val type: Kind, val value: Long) {
    enum class Kind { Messages, Timer }
}
