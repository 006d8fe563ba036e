/*
 * Wraps a value in a weak reference for Java callers.
 */
package com.priravik.driver.util

import java.lang.ref.WeakReference

object WeakReferences {
    @JvmStatic
    fun <T> create(value: T): WeakReference<T> = WeakReference(value)
}
