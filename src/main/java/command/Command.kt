package command

/** A unit of work the command invoker runs, on the main thread. */
interface Command {
    suspend fun execute()
}
