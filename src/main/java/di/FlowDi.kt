package di

/** The objects one flow of screens shares, kept for as long as the flow runs. */
class FlowDi {
    private val objects = HashMap<Class<*>, Any>()

    @Suppress("UNCHECKED_CAST")
    fun <T : Any> get(type: Class<T>, create: () -> T): T = objects.getOrPut(type, create) as T
}

/** A flow's host: its screens take the flow's [FlowDi] from it. */
interface FlowDiOwner {
    fun getDi(): FlowDi
}
