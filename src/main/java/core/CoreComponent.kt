package core

import android.content.Context
import progress.activeOrdersComponent

/** The shared screen services: the progress shown while a store waits for the server, dialogs, errors. */
class CoreComponent(private val context: Context) {
    fun errorHandler() = ba0.ErrorHandlers.from(context).errorHandler()

    fun toolbarProgressHandler() = activeOrdersComponent(context).toolbarProgressController()

    val dialogFactory = DialogFactory()
    val errorHandler = ErrorHandler(context)
}

fun coreComponent(context: Context) = CoreComponent(context.applicationContext)
