/*
 * Treats a null array and an array of length zero alike as empty.
 */
package com.priravik.driver.helper

object ArrayUtils {
    @JvmStatic
    fun isEmpty(array: Array<*>?): Boolean = array == null || array.isEmpty()
}
