/*
 * Emptiness checks where null counts as empty, for collections and arrays.
 */
package com.priravik.driver.utils

object CollectionUtils {
    @JvmStatic
    fun isEmpty(collection: Collection<*>?): Boolean = collection.isNullOrEmpty()

    @JvmStatic
    fun isEmpty(array: Array<*>?): Boolean = array.isNullOrEmpty()
}
