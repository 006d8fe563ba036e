package com.priravik.driver.network.command

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.priravik.driver.network.api.client.requests.base.BaseRequest
import com.priravik.driver.network.command.base.request.RequestParams
import java.util.UUID

/**
 * Starts the order-groups request on the main thread after the delay its params give. A request
 * with [replace] drops the one still waiting or running under the same tag; [cancel] drops one
 * by its id, so no result arrives from it.
 */
class GroupsCommand(context: Context) {
    private val context = context.applicationContext
    private val main = Handler(Looper.getMainLooper())
    private val pending = HashMap<UUID, Pair<String, BaseRequest<*>>>()

    fun execute(request: BaseRequest<*>, tag: String, params: RequestParams, replace: Boolean): UUID {
        if (replace) pending.filterValues { it.first == tag }.keys.forEach(::cancel)
        val id = UUID.randomUUID()
        pending[id] = tag to request
        val delay = when (params) {
            is RequestParams.RangeParams -> params.end.toMillis()
        }
        main.postAtTime({ if (pending.containsKey(id)) request.execute(context) }, id, SystemClock.uptimeMillis() + delay)
        return id
    }

    fun cancel(id: UUID) {
        main.removeCallbacksAndMessages(id)
        pending.remove(id)?.second?.cancel()
    }
}
