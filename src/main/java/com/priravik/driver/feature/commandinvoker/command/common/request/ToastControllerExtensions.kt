/*
 * Turns an EventArgs outcome into a single toast. A success shows the server text when it is
 * usable, or else a message id. A failure shows one of two fixed message ids, chosen by whether
 * the fault came from the server.
 */
package com.priravik.driver.feature.commandinvoker.command.common.request

import controllers.ToastController

import resources.MessageIds

fun ToastController.showRequestStatus(
    responseMessage: String?,
    args: EventArgs,
    customMessageId: Int? = null,
    isUniversalDialog: Boolean = false
) {
    if (args.Success) {
        // Blank or null server text is dropped unless isUniversalDialog is set; for example, " "
        // with the flag false becomes null, and the default id is shown instead.
        val success = if (isUniversalDialog || responseMessage?.isNotBlank() == true) {
            responseMessage
        } else {
            null
        }
        showRequestSuccess(success, customMessageId)
    } else {
        showRequestFailure(args)
    }
}

fun ToastController.showRequestSuccess(
    responseMessage: String? = null,
    customMessageId: Int? = null
) {
    if (responseMessage != null) {
        showText(responseMessage)
    } else {
        // A null customMessageId falls back to MessageIds.defaultSuccess.
        showMessage(customMessageId ?: MessageIds.defaultSuccess)
    }
}

fun ToastController.showRequestFailure(args: EventArgs) {
    val messageId = if (args.ServerFault) {
        MessageIds.serverFault
    } else {
        MessageIds.requestFailed
    }

    showMessage(messageId)
}
