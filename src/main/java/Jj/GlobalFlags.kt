package Jj

/** The server's global flags as last received: the time they were set (null before any). */
class GlobalFlags(private val state: () -> SystemState? = { null }) {
    class SystemState(val timestamp: Long)

    operator fun invoke(): SystemState? = state()
}
