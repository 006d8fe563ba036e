package Z7

import command.Command
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Runs enqueued commands on the main thread, one after another in the order they came. Each gets
 * an id to cancel it by; a tag groups commands to cancel them together.
 */
class CommandInvoker {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private val queue = Mutex()
    private val jobs = ConcurrentHashMap<UUID, Pair<String?, Job>>()

    fun enqueue(command: Command, tag: String? = null): UUID {
        val id = UUID.randomUUID()
        val job = scope.launch {
            try {
                queue.withLock { command.execute() }
            } finally {
                jobs.remove(id)
            }
        }
        if (!job.isCompleted) jobs[id] = tag to job
        return id
    }

    fun cancel(id: UUID) {
        jobs.remove(id)?.second?.cancel()
    }

    fun cancelByTag(tag: String) {
        jobs.filterValues { it.first == tag }.keys.forEach(::cancel)
    }
}
