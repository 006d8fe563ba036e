package flags

/** Whether Accept in the status panel takes a hold instead of a tap, and how long the hold is (ms). */
class StatusPanelFlag(private val enabled: Boolean = false, private val holdMillis: Long = 1500) {
    fun isEnabled() = enabled

    fun holdDuration() = holdMillis
}
