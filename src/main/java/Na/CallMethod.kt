package Na

/**
 * One method of calling: a direct phone call, a SIP call, or another kind.
 */
data class CallMethod(
    val type: Type,
    val name: String,
    val phone: String?,
    val description: String,
    val confirmation: String?,
) {
    sealed interface Type {
        data object Direct : Type
        data object Other : Type
        data object Sip : Type
    }
}
