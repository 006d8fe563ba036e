package com.priravik.tea

/**
 * A value the screen loads or edits, with where it stands: not yet asked for, loading, there, or
 * failed with [error]. [value] stays while it loads again or fails.
 */
class FieldState<out T>(
    val value: T? = null,
    val status: Status = Status.INITIAL,
    val error: Throwable? = null,
) {
    enum class Status { INITIAL, LOADING, DATA, ERROR }

    /** The value (null while there is none). */
    operator fun invoke(): T? = value

    fun data(): T? = value

    override fun equals(other: Any?) =
        other is FieldState<*> && other.value == value && other.status == status && other.error == error

    override fun hashCode() = (value?.hashCode() ?: 0) * 31 + status.hashCode()

    companion object {
        fun <T> initial(): FieldState<T> = FieldState()

        fun <T> loading(value: T? = null): FieldState<T> = FieldState(value, Status.LOADING)

        fun <T> data(value: T): FieldState<T> = FieldState(value, Status.DATA)

        fun <T> error(error: Throwable, value: T? = null): FieldState<T> = FieldState(value, Status.ERROR, error)
    }
}

@get:JvmName("isLoadingNow")
val FieldState<*>.isLoading: Boolean
    get() = status == FieldState.Status.LOADING

fun FieldState<*>.isLoading(): Boolean = status == FieldState.Status.LOADING

fun FieldState<*>.isInitial(): Boolean = status == FieldState.Status.INITIAL

fun FieldState<*>.isError(): Boolean = status == FieldState.Status.ERROR

fun FieldState<*>.hasData(): Boolean = value != null

fun FieldState<*>.hasValue(): Boolean = value != null

/** The failure while the state is an error, else null. */
fun FieldState<*>.errorOrNull(): Throwable? = if (isError()) error else null

fun FieldState<*>.exceptionOrNull(): Throwable? = errorOrNull()
