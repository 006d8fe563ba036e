/*
 * Serializable body that sends only the changed options under the ChangedOptions key, defaulting
 * to an empty list.
 */
package com.priravik.remote.dto.order.complete

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class CompleteOrderIntermediateBody(
    @SerialName("ChangedOptions")
    private val changedOptions: List<CompleteOrderOption> = emptyList()
)
