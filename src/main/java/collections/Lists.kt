/*
 * Exposes Kotlin's empty read-only list to Java as a static method.
 */
package collections

object Lists {
    @JvmStatic
    fun <T> emptyList(): List<T> = kotlin.collections.emptyList()
}
