package ru.priravik.tools

object StringHelper {
    /**
     * Joins the parts that hold text with the separator; null and empty parts are left out.
     */
    @JvmStatic
    fun join(separator: String, vararg parts: String?): String =
        parts.filterNot { it.isNullOrEmpty() }.joinToString(separator)
}
