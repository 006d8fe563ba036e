/*
 * Serializable inline wrapper around a list of Option values.
 */
package com.priravik.remote.dto.update_ex.order_info

import Ch.Option
import kotlinx.serialization.Serializable

@Serializable
@JvmInline
value class Options(val options: List<Option>) {

    companion object {
        /**
         * Creates a new instance on each access.
         */
        val empty: Options get() = Options(emptyList())
    }
}
