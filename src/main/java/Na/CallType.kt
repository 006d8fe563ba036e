package Na

/**
 * A way of calling, with a title and the methods it offers.
 */
data class CallType(
    val title: String,
    val methods: List<CallMethod>,
)
