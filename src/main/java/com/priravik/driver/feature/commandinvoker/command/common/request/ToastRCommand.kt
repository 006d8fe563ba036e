/*
 * Gives requests that return a String a status toast after each request, with an optional success
 * message id, before the base hook runs.
 */
package com.priravik.driver.feature.commandinvoker.command.common.request

import controllers.ToastController

abstract class ToastRCommand(
    private val toastController: ToastController,
    private val customMessageId: Int? = null,
) : RCommand<String>() {

    override fun afterRequest(result: String?, args: EventArgs) {
        toastController.showRequestStatus(result, args, customMessageId)
        super.afterRequest(result, args)
    }
}
