package com.priravik.driver.feature.order.actions

/** A button of the status panel. */
data class OrderAction(val type: Type) {
    sealed class Type {
        object OpenOrder : Type()
        object Accept : Type()
        object Accepting : Type()
    }
}
