package di

/** Makes the instance a screen asks for, when it asks (a view model on first use). */
fun interface InstanceProvider<T> {
    fun get(): T
}
