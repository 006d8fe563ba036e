package ba0

import android.content.Context
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import uikit.messageText

/** Shows a failed call to the driver. */
fun interface ErrorHandler {
    fun handle(error: Throwable)
}

/** The error handlers of a screen's context. */
class ErrorHandlers(private val context: Context) {
    fun errorHandler() = ErrorHandler { Toast.makeText(context, context.messageText(it.message), Toast.LENGTH_LONG).show() }

    fun getErrorHandler() = errorHandler()

    companion object {
        fun from(context: Context) = ErrorHandlers(context)
    }
}

fun Context.getErrorHandlers() = ErrorHandlers.from(this)

/** Back to the previous screen of the flow, or out of the flow from its first screen. */
fun Fragment.navigateBack() {
    if (!findNavController().popBackStack()) requireActivity().finish()
}
