package invoker

/** What the command invoker takes: a [command.Command]. */
typealias CommandInvokerProvider = command.Command
