package com.priravik.driver.feature.commandinvoker.command.order.actions

import com.priravik.driver.feature.commandinvoker.command.common.request.EventArgs
import org.koin.core.Koin
import org.koin.core.context.GlobalContext

/**
 * [OrderAcceptCommand] as the status panel makes it: the order and the feed time, the rest from
 * the app's classes; [onRequested] hears how it went, after the command's own steps.
 */
open class AcceptOrderCommand(orderId: String, feedTime: Long, koin: Koin = GlobalContext.get()) :
    OrderAcceptCommand(orderId, feedTime, koin.get(), koin.get(), koin.get(), koin.get(), koin.get(), koin.get()) {

    override fun afterRequest(result: String?, args: EventArgs) {
        super.afterRequest(result, args)
        onRequested(result, args)
    }

    open fun onRequested(response: String?, args: EventArgs) {}
}
