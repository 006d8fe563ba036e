/*
 * Wraps a CommandInvoker and gives each command enqueued here one tag for this instance, so
 * cancelAll cancels them together; cancel takes a UUID that enqueue returned.
 */
package com.priravik.driver.feature.commandinvoker

import Z7.CommandInvoker
import Z7.CommandInvokerProvider
import java.util.UUID

class OrderActionsInvoker(
    private val commandInvoker: CommandInvoker
) {
    /**
     * Created on first use, then kept for the life of this instance.
     */
    private val commandsTag by lazy { UUID.randomUUID().toString() }

    fun cancel(id: UUID) {
        commandInvoker.cancel(id)
    }

    fun cancelAll() {
        commandInvoker.cancelByTag(commandsTag)
    }

    fun enqueue(command: CommandInvokerProvider): UUID {
        return commandInvoker.enqueue(command, commandsTag)
    }
}
