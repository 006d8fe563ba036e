package com.priravik.driver.feature.commandinvoker

import Qm.a_2
import Z7.CommandInvoker
import xk.d_2

class OrderActionsInvoker_Factory(
    private val commandInvoker: a_2<CommandInvoker>
) : d_2<OrderActionsInvoker> {
    /**
     * Each call reads commandInvoker again and builds a new OrderActionsInvoker, which gets its
     * own commands tag.
     */
    override fun get(): OrderActionsInvoker {
        return newInstance(
            commandInvoker.get()
        )
    }

    companion object {
        @JvmStatic
        fun create(
            commandInvoker: a_2<CommandInvoker>
        ): OrderActionsInvoker_Factory {
            // Only stores the wrapper; nothing is read from it until get().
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
