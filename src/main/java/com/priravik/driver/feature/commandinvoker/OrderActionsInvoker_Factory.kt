/*
 * Dagger factory for OrderActionsInvoker: create only stores the CommandInvoker provider, and each
 * get() asks that provider for an invoker and builds a new wrapper through newInstance.
 */
package com.priravik.driver.feature.commandinvoker

import javax.inject.Provider
import Z7.CommandInvoker
import dagger.internal.Factory

class OrderActionsInvoker_Factory(
    private val commandInvoker: Provider<CommandInvoker>
) : Factory<OrderActionsInvoker> {
    /**
     * Each call builds a new OrderActionsInvoker, and each one gets its own random tag for its
     * commands.
     */
    override fun get(): OrderActionsInvoker {
        return newInstance(
            commandInvoker.get()
        )
    }

    companion object {
        @JvmStatic
        fun create(
            commandInvoker: Provider<CommandInvoker>
        ): OrderActionsInvoker_Factory {
            return OrderActionsInvoker_Factory(
                commandInvoker
            )
        }

        @JvmStatic
        fun newInstance(
            commandInvoker: CommandInvoker
        ): OrderActionsInvoker {
            return OrderActionsInvoker(
                commandInvoker
            )
        }
    }
}
